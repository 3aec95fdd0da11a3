/*
 * Takes the old password and the new one typed twice, checks them on the device, and posts them
 * with the stored clientUserId to the updatePassword path through TaskActivity's onAddTaskPost.
 * The reply returns to parseData under the same request code, and only that code is acted on.
 * onCreate must set share before any submit, because toUpdate reads clientUserId from it.
 */
package com.braberio.fdr.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braberio.fdr.Constants;
import com.braberio.fdr.R;
import com.braberio.fdr.activity.base.TaskActivity;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.widget.IconFontTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码: old password, new password and the new one repeated. A "fail" reply is shown by
 * TaskActivity; on success the server's message is shown and the screen closes.
 */
public class ChangePassWordActivity extends TaskActivity implements View.OnClickListener {
	private IconFontTextView tv_back;
	private TextView tv_title;
	private EditText et_old_pwd, et_new_pwd, et_renew_pwd;
	private Button btn_submit;
	private String url = FDRApplication.SERVER_PATH + "clientUser/updatePassword";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		// share has to be set here, before the submit button can fire, since toUpdate reads
		// clientUserId from it; a missing key is sent as "".
		share = FDRApplication.getUserInfoShare();
		initView();
	}

	private void initView() {
		tv_back = (IconFontTextView) findViewById(R.id.title_left_btn);
		tv_title = (TextView) findViewById(R.id.title_tv);
		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_renew_pwd = (EditText) findViewById(R.id.et_renew_pwd);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_title.setText("修改密码");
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
			if (check()) {
				toUpdate();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each field is trimmed before it is compared, so a field of only spaces counts as empty. The
	 * rules run in order and only the first failure is shown. For example, new "x1 " and repeat
	 * "x1" both trim to "x1" and pass.
	 */
	private boolean check() {
		if (et_old_pwd.getText().toString().trim().equals("")) {
			showToast(context, "原密码不能为空");
			return false;
		}
		if (et_new_pwd.getText().toString().trim().equals("")) {
			showToast(context, "新密码不能为空");
			return false;
		}
		if (et_renew_pwd.getText().toString().trim().equals("")) {
			showToast(context, "确认密码不能为空");
			return false;
		}
		if (!et_new_pwd.getText().toString().trim().equals(et_renew_pwd.getText().toString().trim())) {
			showToast(context, "两次输入的密码不一致");
			return false;
		}
		return true;
	}

	/**
	 * The trimmed new password is sent, so leading and trailing spaces never reach the server; the
	 * repeated entry is only checked, never sent.
	 */
	private void toUpdate() {
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("clientUserId", share.getString("clientUserId", ""));
		mMap.put("oldPassword", et_old_pwd.getText().toString().trim());
		mMap.put("newPassword", et_new_pwd.getText().toString().trim());
		onAddTaskPost(Constants.REQREST_POST_UPDATE, mMap, url, context);
	}

	@Override
	public void parseData(int requestCode, JSONObject responsePost) {
		// Replies under any other request code are ignored here.
		if (requestCode == Constants.REQREST_POST_UPDATE) {
			// A system toast, because the in-layout notice closes with the screen.
			Toast.makeText(getApplicationContext(), responsePost.optString("message"), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
