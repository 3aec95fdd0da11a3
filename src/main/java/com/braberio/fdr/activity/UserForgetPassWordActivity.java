/*
 * Resets a password by phone in two steps: the user requests a verification code for a phone
 * number, then submits that number with the code. Both steps validate the phone field first and
 * post through AsyncTaskActivity, reusing one parameter map. parseData shows the server's message
 * as a toast for either request. Requesting a code disables its link and starts a 60-second
 * countdown that enables it again; onDestroy cancels that timer.
 */
package com.braberio.fdr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braberio.fdr.Constants;
import com.braberio.fdr.R;
import com.braberio.fdr.activity.base.AsyncTaskActivity;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.widget.IconFontTextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserForgetPassWordActivity extends AsyncTaskActivity implements View.OnClickListener {

    private TextView tv_title;
    private IconFontTextView tv_back;
    private Button btn_submit;
    /**
     * Shared by both requests; each builder clears it first so keys from the other request are not
     * sent.
     */
    private HashMap<String, Object> mMap;
    private EditText et_phone, et_identity;
    private TextView tv_get_identity;
    private String registUrl = FDRApplication.SERVER_PATH + "clientUser/forgotPassword";
    private String phoneUrl = FDRApplication.SERVER_PATH + "clientUser/verifyPhoneNo";
    private CountDownTimer count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        mMap = new HashMap<String, Object>();
        initView();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.title_tv);
        tv_back = (IconFontTextView) findViewById(R.id.title_left_btn);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_identity = (EditText) findViewById(R.id.et_identity);
        tv_get_identity = (TextView) findViewById(R.id.tv_get_identity);
        tv_title.setText("忘记密码");
        tv_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        tv_get_identity.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_btn:
            finish();
            break;
        case R.id.btn_submit:
            if (check()) {
                toRegist();
            }
            break;
        case R.id.tv_get_identity:
            if (checkPhone()) {
                getIdentity();
                // Disabled only after validation passes, so a rejected number leaves the link
                // tappable; the countdown's onFinish enables it again.
                tv_get_identity.setEnabled(false);
            }
            break;
        }
    }

    // 提交
    private void toRegist() {
        // Sends the phone and code trimmed. check has already required both to be non-empty and
        // the phone to be 11 characters starting with 1.
        mMap.clear();
        mMap.put("phoneNo", et_phone.getText().toString().trim());
        mMap.put("vCode", et_identity.getText().toString().trim());
        onAddTaskPost(Constants.REQREST_POST_REGIST, mMap, registUrl);
    }

    // 获取验证码
    private void getIdentity() {
        mMap.clear();
        // Sends the phone text as typed, without trimming.
        mMap.put("phoneNo", et_phone.getText().toString());
        onAddTaskPost(Constants.REQREST_POST_IDENTITY, mMap, phoneUrl);
        // The countdown starts right away, without waiting for REQREST_POST_IDENTITY to answer.
        getCode();
    }

    // 验证码倒计时
    private void getCode() {
        // Runs 60 seconds with one tick per second, and the label shows the remaining whole
        // seconds: 59,400 ms left shows 59. onFinish restores the label text and enables the link
        // again.
        count = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_get_identity.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_get_identity.setText("重新获取验证码");
                        tv_get_identity.setEnabled(true);
                        count.cancel();
                    }
                });
            }
        };
        count.start();
    }

    @Override
    public void parseData(int requestCode, JSONObject responsePost) {
        // Both replies are only shown to the user; neither changes any state in this activity.
        if (requestCode == Constants.REQREST_POST_IDENTITY) {
            try {
                final String message = responsePost.getString("message");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showToast(getApplicationContext(), message);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == Constants.REQREST_POST_REGIST) {
            try {
                final String message = responsePost.getString("message");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showToast(getApplicationContext(), message);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 验证手机
    private boolean checkPhone() {
        boolean flag = false;
        // The empty test trims, but the length and first-character tests use the raw text.
        // 12345678901 passes, while the same digits with a trailing space are 12 characters and
        // get the incorrect-number toast.
        if (et_phone.getText().toString().trim().equals("")) {
            showToast(context, "手机号码不能为空");
        } else if (et_phone.getText().toString().length() == 11
                && et_phone.getText().toString().substring(0, 1).equals("1")) {
            flag = true;
        } else {
            showToast(this, "手机号码不正确");
        }
        return flag;
    }

    // 验证所有
    private boolean check() {
        // Same checks as checkPhone plus a non-empty code. They run in the order phone empty, code
        // empty, phone format, so only the first failing rule is reported.
        boolean flag = false;
        if (et_phone.getText().toString().trim().equals("")) {
            showToast(context, "手机号码不能为空");
        } else if (et_identity.getText().toString().trim().equals("")) {
            showToast(context, "验证码不能为空");
        } else if (et_phone.getText().toString().length() == 11
                && et_phone.getText().toString().substring(0, 1).equals("1")) {
            flag = true;
        } else {
            showToast(this, "手机号码不正确");
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        // count stays null until a code is first requested; cancelling stops further ticks from
        // writing to the label after destruction.
        if (count != null) {
            count.cancel();
        }
        System.gc();
        super.onDestroy();
    }
}
