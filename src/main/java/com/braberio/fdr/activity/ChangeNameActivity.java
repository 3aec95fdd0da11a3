/*
 * Edits the user's display name. The name field is shown and prefilled from the user-info
 * SharedPreferences. Submit rejects blank input, then POSTs the full stored user record with
 * "name" taken from the field. On the response, parseData stores the name the server returned and
 * closes the screen.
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

public class ChangeNameActivity extends TaskActivity implements View.OnClickListener{
	private IconFontTextView tv_back;
	private TextView tv_title;
	private Button btn_submit;
	private EditText et_name;
	private SharedPreferences share;
	private String url=FDRApplication.SERVER_PATH+"clientUser/updateClientUser";
	private Map<String,String> mMap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_item);
		share=FDRApplication.getUserInfoShare();
		mMap=new HashMap<String, String>();
		initView();
	}
	private void initView(){
		tv_title=(TextView)findViewById(R.id.title_tv);
		tv_back=(IconFontTextView)findViewById(R.id.title_left_btn);
		btn_submit=(Button)findViewById(R.id.btn_submit);
		et_name=(EditText)findViewById(R.id.et_name);
		// Reveals only the name field in the shared activity_change_item layout.
		et_name.setVisibility(View.VISIBLE);
		String name=share.getString("name", "");
		et_name.setText(name);
		// Places the cursor at the end of the prefilled name.
		et_name.setSelection(name.length());
		tv_title.setText("姓名");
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
		case R.id.btn_submit:
			if(check()){
				toUpdate();
			}
			break;
		case R.id.title_left_btn:
			finish();
			break;
		default:
			break;
		}
	}
	private void toUpdate(){
		// Cleared first, so repeated submits never carry over earlier entries.
		mMap.clear();
		mMap.put("clientUserId", share.getString("clientUserId", ""));
		mMap.put("username", share.getString("username", ""));
		mMap.put("loginName", share.getString("loginName", ""));
		mMap.put("loginType", share.getString("loginType", ""));
		// Sent as typed, including surrounding spaces; check only trims to test for emptiness.
		mMap.put("name", et_name.getText().toString());
		mMap.put("avatarUrl", share.getString("avatarUrl", ""));
		mMap.put("personalId", share.getString("personalId", ""));
		mMap.put("lastUpdateTime", share.getString("lastUpdateTime", ""));
		mMap.put("creationTime", share.getString("creationTime", ""));
		mMap.put("address", share.getString("address", ""));
		mMap.put("sex", share.getString("sex", ""));
		mMap.put("phoneNumber", share.getString("phoneNumber", ""));
		// Stored as an int; a missing age is sent as "0".
		mMap.put("age", String.valueOf(share.getInt("age", 0)));
		mMap.put("budgetTotalPrice", share.getString("budgetTotalPrice", ""));
		mMap.put("requiredSize", share.getString("requiredSize", ""));
		mMap.put("requiredArea", share.getString("requiredArea", ""));
		mMap.put("requiredType", share.getString("requiredType", ""));
		// REQREST_POST_UPDATE must match parseData.
		onAddTaskPost(Constants.REQREST_POST_UPDATE, mMap, url, context);
	}
	@Override
	public void parseData(int requestCode, JSONObject responsePost) {
		if(requestCode==Constants.REQREST_POST_UPDATE){
			try {
				// Saves the server's copy of the name. If data.name is absent, the exception is
				// printed, nothing is saved and the screen stays open.
				String username=responsePost.getJSONObject("data").getString("name");
				SharedPreferences.Editor editor=share.edit();
				editor.putString("name", username);
				editor.commit();
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	private boolean check(){
		// Blank or whitespace-only names show a toast and stop the submit.
		if((et_name.getText().toString()).trim().equals("")){
			super.showToast(context, "姓名不能为空");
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
