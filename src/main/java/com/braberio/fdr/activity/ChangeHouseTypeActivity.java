/*
 * Lets the user pick a house size from a spinner with four fixed options. The spinner is
 * preselected from the stored requiredSize. Submit POSTs the whole stored user record with
 * requiredSize replaced by the chosen label. parseData saves the server's returned value and
 * closes the screen. initView must run before initHouseType, because initHouseType uses the
 * spinner that initView looks up.
 */
package com.braberio.fdr.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braberio.fdr.Constants;
import com.braberio.fdr.R;
import com.braberio.fdr.activity.base.TaskActivity;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.city.MyAdapter;
import com.braberio.fdr.city.MyListItem;
import com.braberio.fdr.widget.IconFontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeHouseTypeActivity extends TaskActivity implements View.OnClickListener{
	private IconFontTextView tv_back;
	private TextView tv_title;
	private Button btn_submit;
	/**
	 * Label of the current spinner choice, written only by the selection listener and read by
	 * toUpdate.
	 */
	private String requiredSize;
	private RelativeLayout rl_house_type;
	private Spinner sp_house_type;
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
		initHouseType();
	}
	private void initHouseType() {
		List<MyListItem> li = new ArrayList<MyListItem>();
		MyListItem mi = new MyListItem();
		// Each option carries a pcode of 1 to 4, but only the label is stored in requiredSize and
		// sent to the server.
		mi.setPcode("1");
		mi.setName("一房~二房");
		li.add(mi);
		mi = new MyListItem();
		mi.setPcode("2");
		mi.setName("二房~三房");
		li.add(mi);
		mi = new MyListItem();
		mi.setPcode("3");
		mi.setName("三房~四房");
		li.add(mi);
		mi = new MyListItem();
		mi.setPcode("4");
		mi.setName("四房以上");
		li.add(mi);
		// The same list order fixes the indices 0 to 3 used by the preselection below.
		MyAdapter adapter = new MyAdapter(ChangeHouseTypeActivity.this, li);
		sp_house_type.setAdapter(adapter);
		// The listener is registered before setSelection, so it can record the preselected label
		// in requiredSize.
		sp_house_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				MyListItem mi = (MyListItem) parent
						.getItemAtPosition(position);
				requiredSize = mi.getName();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// preselect the stored value, falling back to the first option
		String area=share.getString("requiredSize", "");
		// Matches the stored label exactly. For example, a stored "三房~四房" selects index 2, and an
		// empty or unknown value selects index 0.
		if(area.equals("一房~二房")){
			sp_house_type.setSelection(0,true);
		}else if(area.equals("二房~三房")){
			sp_house_type.setSelection(1,true);
		}else if(area.equals("三房~四房")){
			sp_house_type.setSelection(2,true);
		}else if(area.equals("四房以上")){
			sp_house_type.setSelection(3,true);
		}else{
			sp_house_type.setSelection(0,true);
		}
		
	}
	private void initView(){
		tv_title=(TextView)findViewById(R.id.title_tv);
		tv_back=(IconFontTextView)findViewById(R.id.title_left_btn);
		btn_submit=(Button)findViewById(R.id.btn_submit);
		rl_house_type=(RelativeLayout)findViewById(R.id.rl_house_type);
		sp_house_type=(Spinner)findViewById(R.id.sp_house_type);
		sp_house_type.setPrompt("选项");
		// Shows only the house-type row of the shared edit layout.
		rl_house_type.setVisibility(View.VISIBLE);
		tv_title.setText("需求面积");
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
			// No validation here: the spinner always holds one of the four labels.
			toUpdate();
			break;
		case R.id.title_left_btn:
			finish();
			break;
		default:
			break;
		}
	}
	private void toUpdate(){
		// Cleared and rebuilt each submit, so the request reflects current preferences.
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
		mMap.put("age", String.valueOf(share.getInt("age", 0)));
		mMap.put("budgetTotalPrice", share.getString("budgetTotalPrice", ""));
		// The only field taken from the UI; everything else is copied from preferences.
		mMap.put("requiredSize", requiredSize);
		mMap.put("requiredArea", share.getString("requiredArea", ""));
		mMap.put("requiredType", share.getString("requiredType", ""));
		onAddTaskPost(Constants.REQREST_POST_UPDATE, mMap, url, context);
	}
	@Override
	public void parseData(int requestCode, JSONObject responsePost) {
		if(requestCode==Constants.REQREST_POST_UPDATE){
			try {
				// On a reply without data.requiredSize, the exception is only printed and the
				// screen stays open with no message.
				String size=responsePost.getJSONObject("data").getString("requiredSize");
				SharedPreferences.Editor editor=share.edit();
				
				editor.putString("requiredSize", size);
				editor.commit();
				finish();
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
