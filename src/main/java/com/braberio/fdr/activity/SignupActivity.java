/*
 * Lets a signed-in user pick one date for an event and submit it, either as a new registration or
 * as a change to an existing one. onCreate reads the Building and a mode flag from the intent.
 * initData then turns the event's start and end times into SignupDate rows, drops rows already in
 * the past and preselects the row equal to reserveTime. The chosen row index arrives through
 * setPosition. onClick checks login and posts to the create or update endpoint depending on flag,
 * and parseData navigates onward on a success message.
 */
package com.braberio.fdr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.braberio.fdr.Constants;
import com.braberio.fdr.R;
import com.braberio.fdr.activity.base.TaskActivity;
import com.braberio.fdr.adapter.SignupAdapter;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.model.Building;
import com.braberio.fdr.model.SignupDate;
import com.braberio.fdr.widget.DbtnLinster;
import com.braberio.fdr.widget.IconFontTextView;
import com.braberio.fdr.widget.MyDialogTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends TaskActivity implements View.OnClickListener {

    private ListView lv_main;
    private List<SignupDate> sds;
    private Map<String, String> mMap;
    private String startTime, endTime;

    private String registrationId, reserveTime;

    private TextView tv_title;
    private IconFontTextView tv_back;
    private Building action;
    private SignupAdapter adapter;
    private Button btn_submit;
    /**
     * Sentinel meaning no date has been chosen yet; onClick refuses to post while position holds
     * it. Once set, position indexes sds, so it refers to the filtered list that initData builds.
     */
    private int position = 10000;
    private int flag;
    private String url = FDRApplication.SERVER_PATH + "registration/createRegistration";
    private String updateurl = FDRApplication.SERVER_PATH + "registration/updateRegistration";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        mMap = new HashMap<String, String>();
        Intent intent = getIntent();
        action = (Building) intent.getSerializableExtra("action");
        // Mode switch: 3 means update an existing registration, which is when registrationId and
        // reserveTime matter. A successful create goes to HouseDetailsActivity when the flag is 1
        // and to ActionDetailsActivity for any other value.
        flag = intent.getIntExtra("flag", 0);
        registrationId = intent.getStringExtra("registrationId");
        reserveTime = intent.getStringExtra("reserveTime");
        // Without a Building extra, no views are bound and no list is built, so the layout shows
        // with no listeners.
        if (action != null) {
            sds = new ArrayList<SignupDate>();
            startTime = action.getStartTime();
            endTime = action.getEndTime();
            initView();
            initData();
        }
    }

    /**
     * Only writer of position; until it is called, submit shows a prompt instead of posting.
     */
    public void setPosition(int pos) {
        this.position = pos;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // user login
        int flag = intent.getIntExtra("loginFlag", 0);
        // The local flag shadows the field. 4 is the value isLogin puts on the login intent, so
        // this toast shows only when returning along that path.
        if (flag == 4) {
            showToast(getApplicationContext(), "登录成功");
        }
    }

    private void initData() {
        // The pattern must match the text of startTime, endTime and reserveTime, because a row is
        // preselected only on exact millisecond equality with reserveTime.
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date start = sim.parse(startTime);
            Date end = sim.parse(endTime);
            long se = 0;
            // With no reserveTime, se stays 0 and no row is preselected.
            if (reserveTime != null) {
                se = sim.parse(reserveTime).getTime();
            }
            long st = start.getTime();
            long en = end.getTime();
            long day = 1000 * 3600 * 24;
            Date date2 = new Date();
            // Steps forward 24 hours at a time from the start, keeping the start's time of day.
            // For a start at 09:00 on day D and an end at 18:00 on day D+2, this yields 09:00 on
            // D, D+1 and D+2, and the block below appends 18:00 on D+2, giving four rows before
            // past ones are dropped.
            for (; st < en; st += day) {
                Date date = new Date(st);
                SignupDate sd = new SignupDate();
                // Rows earlier than the current moment are skipped, so a row's index is not its
                // day offset from the start.
                if (!date.before(date2)) {
                    if (se == st) {
                        sd.setSelected(true);
                    }
                    sd.setDate(sim.format(date));
                    sds.add(sd);
                }
            }
            SignupDate sd2 = new SignupDate();
            // The end time gets its own row because the loop stops before reaching it; that row is
            // also dropped once it lies in the past.
            if (!sim.parse(endTime).before(date2)) {
                if (se == en) {
                    sd2.setSelected(true);
                }
                sd2.setDate(endTime);
                sds.add(sd2);
            }
            adapter = new SignupAdapter(SignupActivity.this, sds);
            lv_main.setAdapter(adapter);
        } catch (ParseException e) {
            // On a parse failure the adapter is never set and the list stays empty.
            e.printStackTrace();
        }

    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.title_tv);
        tv_back = (IconFontTextView) findViewById(R.id.title_left_btn);
        lv_main = (ListView) findViewById(R.id.lv_main);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        tv_title.setText("报名");
        tv_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_btn:
            finish();
            break;
        case R.id.btn_submit:
            // isLogin returns false at once when no user id is set, and logging in through its
            // dialog does not resubmit, so the user must tap submit again.
            if (isLogin()) {
                if (position == 10000) {
                    showToast(this, "请选择日期");
                } else {
                    // An update sends only the new date and the registration id; a create also
                    // sends the user id and the Building's activity id.
                    if (flag == 3) {
                        mMap.clear();
                        mMap.put("reserveTime", sds.get(position).getDate());
                        mMap.put("registrationId", registrationId);
                        onAddTaskPost(Constants.REQREST_POST_UPDATE_REGISTRATION, mMap, updateurl, context);
                    } else {
                        mMap.clear();
                        mMap.put("clientUserId", FDRApplication.userId);
                        mMap.put("reserveTime", sds.get(position).getDate());
                        mMap.put("activityId", action.getActivityId());
                        onAddTaskPost(Constants.REQREST_POST_REGISTRATION, mMap, url, context);
                    }
                }
            }
            break;
        }
    }

    /**
     * Login state here is just whether FDRApplication.userId is non-null; UserCenterActivity sets
     * it to null on logout.
     */
    private boolean isLogin() {
        boolean flag = false;
        if (FDRApplication.userId != null) {
            flag = true;
        } else {
            final MyDialogTextView dialog = new MyDialogTextView(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setText(getResources().getString(R.string.prompt), "您还没有登录，现在登录？");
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
                    Intent intent = new Intent(SignupActivity.this, UserLoginActivity.class);
                    intent.putExtra("loginFlag", 4);
                    startActivity(intent);
                    dialog.dismiss();
                    overridePendingTransition(R.anim.push_up_in, R.anim.my_alpha_action);
                }
            });
            dialog.show();
        }
        return flag;
    }

    @Override
    public void parseData(int requestCode, JSONObject responsePost) {
        if (requestCode == Constants.REQREST_POST_REGISTRATION) {
            try {
                String message = responsePost.getString("message");
                if (message.equals("success")) {
                    if (flag == 1) {
                        Intent intent = new Intent(this, HouseDetailsActivity.class);
                        intent.putExtra("message", message);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, ActionDetailsActivity.class);
                        intent.putExtra("message", message);
                        startActivity(intent);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == Constants.REQREST_POST_UPDATE_REGISTRATION) {
            try {
                String message = responsePost.getString("message");
                // An update success with flag 3 opens MyActionActivity and closes this screen,
                // while a create success leaves this screen on the back stack.
                if (message.equals("success") && flag == 3) {
                    Intent intent = new Intent(this, MyActionActivity.class);
                    intent.putExtra("message", message);
                    startActivity(intent);
                    finish();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

}
