/*
 * Lets the user change the stored phone number. The field is prefilled from the "phoneNumber"
 * preference, and a submit click runs check and then toUpdate. toUpdate posts the full stored
 * profile to the update endpoint with only phoneNumber replaced by the field's text. parseData
 * handles the reply: it saves the phoneNumber returned in data and finishes, and the back button
 * finishes without sending.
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

public class ChangePhoneNumberActivity extends TaskActivity implements
		View.OnClickListener {

	private TextView tv_title;
	private IconFontTextView tv_back;
	private Button btn_submit;
	private EditText et_phone;
	private Map<String, String> mMap;
	private String url = FDRApplication.SERVER_PATH
			+ "clientUser/updateClientUser";
	/**
	 * User-info preferences from the application class. They are read for the prefill and every
	 * other profile field, and written after a successful update.
	 */
	private SharedPreferences share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_item);
		share = FDRApplication.getUserInfoShare();
		mMap = new HashMap<String, String>();
		initView();
	}

	private void initView() {
		tv_title = (TextView) this.findViewById(R.id.title_tv);
		tv_back = (IconFontTextView) this.findViewById(R.id.title_left_btn);
		btn_submit = (Button) this.findViewById(R.id.btn_submit);
		et_phone = (EditText) this.findViewById(R.id.et_phone);
		// The shared edit layout shows just this screen's input; here the phone field is made
		// visible.
		et_phone.setVisibility(View.VISIBLE);
		String phone = share.getString("phoneNumber", "");
		et_phone.setText(phone);
		// Moves the cursor to the end of the prefilled number.
		et_phone.setSelection(phone.length());
		tv_title.setText("手机号码");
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
		// Unchanged fields are copied from the stored profile so the request carries the whole
		// record. An absent key becomes an empty string, and an absent age becomes "0".
		mMap.put("clientUserId", share.getString("clientUserId", ""));
		mMap.put("username", share.getString("username", ""));
		mMap.put("loginName", share.getString("loginName", ""));
		mMap.put("loginType", share.getString("loginType", ""));
		mMap.put("name", share.getString("name", ""));
		mMap.put("avatarUrl", share.getString("avatarUrl", ""));
		mMap.put("personalId", share.getString("personalId", ""));
		mMap.put("lastUpdateTime", share.getString("lastUpdateTime", ""));
		mMap.put("creationTime", share.getString("creationTime", ""));
		mMap.put("address", share.getString("address", ""));
		mMap.put("sex", share.getString("sex", ""));
		// The raw field text is sent, not trimmed, matching what check validated.
		mMap.put("phoneNumber", et_phone.getText().toString());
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
				JSONObject json = responsePost.getJSONObject("data");
				// The stored value comes from the server's reply rather than the field. A missing
				// "data" or "phoneNumber" key is printed and leaves the screen open.
				String phone = json.getString("phoneNumber");
				SharedPreferences.Editor edit = share.edit();
				edit.putString("phoneNumber", phone);
				// commit is synchronous, so the number is on disk before the screen closes.
				edit.commit();
				this.finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private boolean check() {
		// An empty or all-space entry stops here with a toast, before the format test.
		if (et_phone.getText().toString().trim().equals("")) {
			showToast(context, "手机号码不能为空");
			return false;
		}
		// The entry passes only if it has exactly 11 characters and the first is "1". For example,
		// a 10-character entry, or one starting with "2", shows the error toast and nothing is
		// sent. The length counts the untrimmed text, so surrounding spaces count toward the 11.
		if (et_phone.getText().toString().length() == 11
				&& et_phone.getText().toString().substring(0, 1).equals("1")) {
			return true;
		} else {
			showToast(context, "手机号码不正确");
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}
}
