/*
 * Builds the signed-in user's profile hub from the user-info preferences: avatar, login name, the
 * app version and the cache folder size, plus three counts fetched from the server. onCreate binds
 * views, fills the local values, then requests the counts, and parseData writes them to the labels
 * on the UI thread. Each panel or row opens another screen. The cache row and the logout button
 * each ask for confirmation in a dialog first. Logout clears the preferences and
 * FDRApplication.userId before opening the login screen, and onNewIntent reloads the avatar and
 * name.
 */
package com.braberio.fdr.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braberio.fdr.Constants;
import com.braberio.fdr.R;
import com.braberio.fdr.activity.base.TaskActivity;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.utils.DataCleanManager;
import com.braberio.fdr.utils.Utils;
import com.braberio.fdr.widget.DbtnLinster;
import com.braberio.fdr.widget.IconFontTextView;
import com.braberio.fdr.widget.Imageloader;
import com.braberio.fdr.widget.MyDialogTextView;
import com.braberio.fdr.widget.RoundImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends TaskActivity implements View.OnClickListener {
    private RoundImageView iv_head;
    private TextView tv_name;

    private TextView tv_coupon_count, tv_action_count, tv_pay_count;

    private LinearLayout ll_coupon, ll_action, ll_pay;

    private RelativeLayout rl_user_info, rl_change_password, rl_clear_cache, rl_privacy_policy;

    private ImageView iv_top;
    private IconFontTextView tv_back;
    private Button btn_logout;
    private TextView tv_version, tv_cache;
    /**
     * Fetched in onCreate and again in onNewIntent, and cleared by logout; getData, initData and
     * onNewIntent read every user value from it.
     */
    private SharedPreferences share;
    private String url = FDRApplication.SERVER_PATH + "clientUser/getClientUser";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        share = FDRApplication.getUserInfoShare();
        initView();
        initData();
        getData();
    }

    /**
     * The user id comes from the preferences rather than from FDRApplication.userId; parseData
     * handles the reply under REQREST_GET_USERINFO.
     */
    private void getData() {
        String clientUserId = share.getString("clientUserId", "");
        Map<String, String> mMap = new HashMap<String, String>();
        mMap.put("clientUserId", clientUserId);
        onAddTaskGet(Constants.REQREST_GET_USERINFO, mMap, url, context);
    }

    @Override
    public void parseData(int requestCode, JSONObject responsePost) {
        try {
            if (requestCode == Constants.REQREST_GET_USERINFO) {
                // Expects a data object holding registrationCount, couponCount and
                // paymentOrderCount; a missing key throws JSONException and then no count label
                // changes.
                JSONObject object = responsePost.getJSONObject("data");
                String registrationCount = object.getString("registrationCount");
                String couponCount = object.getString("couponCount");
                String paymentOrderCount = object.getString("paymentOrderCount");
                // Android's getString returns a JSON null as the text null, so each count maps
                // that text to 0 before display.
                if (registrationCount.equals("null")) {
                    registrationCount = "0";
                }
                if (couponCount.equals("null")) {
                    couponCount = "0";
                }
                if (paymentOrderCount.equals("null")) {
                    paymentOrderCount = "0";
                }
                // The counts are reassigned above, so final copies are made for the anonymous
                // Runnable to capture.
                final String couponCountText = couponCount;
                final String registrationCountText = registrationCount;
                final String paymentOrderCountText = paymentOrderCount;
                // Label updates go through runOnUiThread so they run on the main thread whichever
                // thread delivers parseData.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        tv_coupon_count.setText(couponCountText + "");
                        tv_action_count.setText(registrationCountText + "");
                        tv_pay_count.setText(paymentOrderCountText + "");
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refreshes only the avatar and name from the preferences when a new intent arrives; the
        // counts are not fetched again here.
        share = FDRApplication.getUserInfoShare();
        String headUrl = share.getString("avatarUrl", "");
        String name = share.getString("loginName", "");
        Imageloader.loadImage(headUrl, context, iv_top);
        Imageloader.loadImage(headUrl, context, iv_head);
        tv_name.setText(name);
    }

    // 初始化view
    private void initView() {
        iv_head = (RoundImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_coupon_count = (TextView) findViewById(R.id.tv_coupon_count);
        tv_action_count = (TextView) findViewById(R.id.tv_action_count);
        tv_pay_count = (TextView) findViewById(R.id.tv_pay_count);
        tv_version = (TextView) findViewById(R.id.tv_version);
        ll_coupon = (LinearLayout) findViewById(R.id.ll_coupon);
        ll_action = (LinearLayout) findViewById(R.id.ll_action);
        ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
        rl_user_info = (RelativeLayout) findViewById(R.id.rl_user_info);
        rl_change_password = (RelativeLayout) findViewById(R.id.rl_change_password);
        rl_clear_cache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        rl_privacy_policy = (RelativeLayout) findViewById(R.id.rl_privacy_policy);
        tv_back = (IconFontTextView) findViewById(R.id.tv_back);
        iv_top = (ImageView) findViewById(R.id.iv_top);
        btn_logout = (Button) findViewById(R.id.btn_logout);
        tv_cache = (TextView) findViewById(R.id.tv_cache);
        tv_back.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        ll_coupon.setOnClickListener(this);
        rl_clear_cache.setOnClickListener(this);
        rl_user_info.setOnClickListener(this);
        ll_action.setOnClickListener(this);
        ll_pay.setOnClickListener(this);
        rl_change_password.setOnClickListener(this);
        rl_privacy_policy.setOnClickListener(this);
    }

    // 加载用户信息和缓存数量
    private void initData() {
        String headUrl = share.getString("avatarUrl", "");
        String name = share.getString("loginName", "");
        String version = Utils.getAppVersionName(this);
        Imageloader.loadDetilListImage(headUrl, context, iv_top);
        Imageloader.loadDetilListImage(headUrl, context, iv_head);
        tv_name.setText(name);
        tv_version.setText(version);
        try {
            // Bytes are divided twice by 1024 with integer division, so the label shows whole
            // megabytes rounded down. For example, 5,500,000 bytes gives 5371, then 5, shown as
            // 5M. Anything under 1 MB shows 0M. If measuring throws, the label keeps its layout
            // text.
            long i = DataCleanManager.getFolderSize(FDRApplication.cacheDir) / 1024 / 1024;
            tv_cache.setText(i + "M");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 清除缓存
    private void emptyCache() {
        final MyDialogTextView dialog = new MyDialogTextView(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setText(getResources().getString(R.string.prompt), "确定清空缓存？");
        dialog.setBt_cancle_text(getResources().getString(R.string.cancel));
        dialog.setBt_ok_text(getResources().getString(R.string.ok));
        dialog.setCancle_linster(new DbtnLinster() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOk_linster(new DbtnLinster() {
            @Override
            public void onClick(View v) {
                // getExternalCacheDir can return null when shared storage is unavailable, in which
                // case nothing is deleted.
                File cacheDir = getExternalCacheDir();

                if (cacheDir != null) {
                    // Deletes what is inside the cache directory. The label is then recomputed
                    // from that same directory, and any exception while measuring keeps the
                    // previous text.
                    Utils.deleteDirectorySon(cacheDir.getPath());
                }
                try {
                    long i = DataCleanManager.getFolderSize(cacheDir) / 1024 / 1024;
                    tv_cache.setText(i + "M");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_back:
            finish();
            break;
        case R.id.ll_coupon:
            Intent intent = new Intent(this, CouponActivity.class);
            intent.putExtra("fromFlag", 2);
            startActivity(intent);
            break;
        case R.id.ll_action:
            Intent intent2 = new Intent(this, MyActionActivity.class);
            startActivity(intent2);
            break;
        case R.id.ll_pay:
            Intent intent3 = new Intent(this, MyPayActivity.class);
            startActivity(intent3);
            break;
        case R.id.rl_user_info:
            Intent intent4 = new Intent(this, UserInfoActivity.class);
            startActivity(intent4);
            break;
        case R.id.rl_change_password:
            Intent intent5 = new Intent(this, ChangePassWordActivity.class);
            startActivity(intent5);
            break;
        case R.id.rl_clear_cache:
            emptyCache();
            break;
        case R.id.rl_privacy_policy:
            Intent intent6 = new Intent(this, SecretActivity.class);
            startActivity(intent6);
            break;
        case R.id.btn_logout:
            loginOut();
            break;
        }

    }

    // 退出登录
    private void loginOut() {

        final MyDialogTextView dialog = new MyDialogTextView(UserCenterActivity.this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setText(getResources().getString(R.string.prompt), "确定退出吗？");
        dialog.setBt_cancle_text(getResources().getString(R.string.cancel));
        dialog.setBt_ok_text(getResources().getString(R.string.ok));
        dialog.setCancle_linster(new DbtnLinster() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOk_linster(new DbtnLinster() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then clears every preference with commit, which writes
                // synchronously, so the stored avatar, name and clientUserId are gone before the
                // login screen starts.
                dialog.dismiss();
                share.edit().clear().commit();
                // Nulling the id makes login checks such as SignupActivity.isLogin treat the user
                // as logged out.
                FDRApplication.userId = null;
                Intent intent = new Intent(UserCenterActivity.this, UserLoginActivity.class);
                intent.putExtra("loginFlag", true);
                startActivity(intent);
                // finish removes this screen, so going back from the login screen does not return
                // to the old profile.
                finish();
                overridePendingTransition(R.anim.push_up_in, R.anim.my_alpha_action);
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Drops the image references from both views before destruction so this activity no longer
        // holds their bitmaps; System.gc only requests a collection.
        iv_head.setBackgroundResource(0);
        iv_head.setImageBitmap(null);
        iv_head.setImageDrawable(null);
        iv_top.setBackgroundResource(0);
        iv_top.setImageBitmap(null);
        iv_top.setImageDrawable(null);
        System.gc();
        super.onDestroy();
    }

}
