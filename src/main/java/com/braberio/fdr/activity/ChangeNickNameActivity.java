/*
 * Lets the user edit their nickname, which is stored under "loginName". onCreate loads the shared
 * user-info preferences, and initView fills the text field from the stored value, so share must be
 * set before initView runs. A submit click runs check and then toUpdate, which posts the whole
 * stored profile to the update endpoint with only loginName taken from the field. When the
 * response arrives, parseData writes the returned loginName back to the preferences and closes the
 * screen. The back button closes it without saving.
 */
package com.braberio.fdr.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braberio.fdr.Constants;
import com.braberio.fdr.R;
import com.braberio.fdr.activity.base.TaskActivity;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.widget.IconFontTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNickNameActivity extends TaskActivity implements
		View.OnClickListener {

	private TextView tv_title;
	private IconFontTextView tv_back;
	private Button btn_submit;
	private EditText et_nickname;
	/**
	 * Reused request body. It is cleared at the start of each submit so no values from an earlier
	 * attempt remain.
	 */
	private Map<String, String> mMap;
	private String url = FDRApplication.SERVER_PATH
			+ "clientUser/updateClientUser";
	/**
	 * Profile store obtained from the application class. It supplies the prefill and every other
	 * field sent, and it is written on success.
	 */
	private SharedPreferences share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Several edit screens share this layout, and each makes only its own input visible, here
		// the nickname field.
		setContentView(R.layout.activity_change_item);
		share = FDRApplication.getUserInfoShare();
		mMap = new HashMap<String, String>();
		getIntent();
		initView();
	}

	private void initView() {
		tv_title = (TextView) this.findViewById(R.id.title_tv);
		tv_back = (IconFontTextView) this.findViewById(R.id.title_left_btn);
		btn_submit = (Button) this.findViewById(R.id.btn_submit);
		et_nickname = (EditText) this.findViewById(R.id.et_nickname);
		et_nickname.setVisibility(View.VISIBLE);
		tv_title.setText("昵称");
		String mis = share.getString("loginName", "");
		et_nickname.setText(mis);
		// Puts the cursor after the prefilled text, e.g. at index 5 for a five-character name.
		et_nickname.setSelection(mis.length());
		tv_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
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
			if (check())
				toUpdate();
			break;
		}
	}

	private void toUpdate() {
		mMap.clear();
		// Every profile field is resent from the stored copy so the update carries the full
		// record. Keys missing from the store go out as empty strings.
		mMap.put("clientUserId", share.getString("clientUserId", ""));
		mMap.put("username", share.getString("username", ""));
		mMap.put("loginName", et_nickname.getText().toString());
		mMap.put("loginType", share.getString("loginType", ""));
		mMap.put("name", share.getString("name", ""));
		mMap.put("avatarUrl", share.getString("avatarUrl", ""));
		mMap.put("personalId", share.getString("personalId", ""));
		mMap.put("lastUpdateTime", share.getString("lastUpdateTime", ""));
		mMap.put("creationTime", share.getString("creationTime", ""));
		mMap.put("address", share.getString("address", ""));
		mMap.put("sex", share.getString("sex", ""));
		mMap.put("phoneNumber", share.getString("phoneNumber", ""));
		// Age is stored as an int, so it is turned into text, with "0" when absent.
		mMap.put("age", share.getInt("age", 0) + "");
		mMap.put("budgetTotalPrice", share.getString("budgetTotalPrice", ""));
		mMap.put("requiredSize", share.getString("requiredSize", ""));
		mMap.put("requiredArea", share.getString("requiredArea", ""));
		mMap.put("requiredType", share.getString("requiredType", ""));
		// REQREST_POST_UPDATE must match the case handled in parseData.
		onAddTaskPost(Constants.REQREST_POST_UPDATE, mMap, url, context);
	}

	@Override
	public void parseData(int what, JSONObject responsePost) {
		switch (what) {
		case Constants.REQREST_POST_UPDATE:
			try {
				// Only data.loginName is saved. If "data" or that key is missing, the
				// JSONException is printed and the screen stays open.
				JSONObject json = responsePost.getJSONObject("data");
				String mis = json.getString("loginName");
				SharedPreferences.Editor edit = share.edit();
				edit.putString("loginName", mis);
				// commit writes synchronously, so the new name is saved before finish returns to
				// the previous screen.
				edit.commit();
				this.finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private boolean check() {
		// Trimming rejects names made only of whitespace, but toUpdate sends the untrimmed text.
		if (et_nickname.getText().toString().trim().equals("")) {
			showToast(context, "昵称不能为空");
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}
}
