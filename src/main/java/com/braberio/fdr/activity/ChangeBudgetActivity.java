/*
 * Edits the user's housing budget. The field is prefilled from the user-info SharedPreferences.
 * Submit rejects blank input, then POSTs the whole stored user record with only budgetTotalPrice
 * replaced. When the response arrives, parseData saves the budget the server returned and closes
 * the screen.
 */
package com.braberio.fdr.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

public class ChangeBudgetActivity extends TaskActivity implements View.OnClickListener{
	private IconFontTextView tv_back;
	private TextView tv_title;
	private Button btn_submit;
	private RelativeLayout rl_budget;
	private EditText et_budget;
	/**
	 * User-info preferences from FDRApplication. They are read to prefill the field and to rebuild
	 * the request, and they are written with the server's reply.
	 */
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
		rl_budget=(RelativeLayout)findViewById(R.id.rl_budget);
		et_budget=(EditText)findViewById(R.id.et_budget);
		// The shared layout activity_change_item serves several edit screens, so only the budget
		// row is made visible here.
		rl_budget.setVisibility(View.VISIBLE);
		String budget=share.getString("budgetTotalPrice", "");
		et_budget.setText(budget);
		// Puts the cursor after the prefilled text; an empty budget gives position 0.
		et_budget.setSelection(budget.length());
		tv_title.setText("购房预算");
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
		// Cleared and rebuilt on every submit, so a second tap sends fresh preference values.
		mMap.clear();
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
		mMap.put("phoneNumber", share.getString("phoneNumber", ""));
		// age is stored as an int and sent as its decimal string; a missing value sends "0".
		mMap.put("age", String.valueOf(share.getInt("age", 0)));
		// Sent untrimmed; trimming is used only by check.
		mMap.put("budgetTotalPrice", et_budget.getText().toString());
		mMap.put("requiredSize", share.getString("requiredSize", ""));
		mMap.put("requiredArea", share.getString("requiredArea", ""));
		mMap.put("requiredType", share.getString("requiredType", ""));
		// REQREST_POST_UPDATE must match the check in parseData.
		onAddTaskPost(Constants.REQREST_POST_UPDATE, mMap, url, context);
	}
	@Override
	public void parseData(int requestCode, JSONObject responsePost) {
		if(requestCode==Constants.REQREST_POST_UPDATE){
			try {
				// Stores the value echoed by the server, not the typed text. A reply without
				// data.budgetTotalPrice shows the failure toast and keeps the screen open.
				String budget=responsePost.getJSONObject("data").getString("budgetTotalPrice");
				SharedPreferences.Editor editor=share.edit();
				
				editor.putString("budgetTotalPrice", budget);
				editor.commit();
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
				super.showToast(context, "修改失败");
			}
		}
	}
	private boolean check(){
		// Whitespace-only input counts as empty and blocks the request.
		if((et_budget.getText().toString()).trim().equals("")){
			super.showToast(context, "购房预算不能为空");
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
