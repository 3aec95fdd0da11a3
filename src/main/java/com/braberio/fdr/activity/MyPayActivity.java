/*
 * Lists the user's payment orders, each with its nested activity details. onCreate sends a single
 * GET keyed by the stored clientUserId, and parseData turns each array entry into a MyPay holding
 * a Building. It then sets a new adapter on the UI thread, or shows the no-data text for an empty
 * array. The screen has no refresh path, so the list is loaded once for each instance of the
 * activity.
 */
package com.braberio.fdr.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braberio.fdr.Constants;
import com.braberio.fdr.R;
import com.braberio.fdr.activity.base.TaskActivity;
import com.braberio.fdr.adapter.MyPayAdapter;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.model.Building;
import com.braberio.fdr.model.MyPay;
import com.braberio.fdr.widget.IconFontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class: MyPayActivity Description: 我的支付
 */
public class MyPayActivity extends TaskActivity implements View.OnClickListener {

	private TextView tv_title;
	private IconFontTextView tv_back;
	private ListView lv_bottom;
	/**
	 * Orders parsed from the response; the adapter is given this same list.
	 */
	private List<MyPay> actions;
	private MyPayAdapter adapter;
	private SharedPreferences share;
	private String clientUserId;
	private Map<String, String> mMap;
	private String url = "";
	private TextView tv_nodata;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_pay);

		// Endpoint for the current user's payment orders.
		url = FDRApplication.SERVER_PATH
				+ "paymentOrder/getPaymentOrdersByClientUser";
		share = FDRApplication.getUserInfoShare();
		actions = new ArrayList<MyPay>();
		// Uses an empty string when no id is stored, and the request still goes out.
		clientUserId = share.getString("clientUserId", "");

		mMap = new HashMap<String, String>();
		mMap.put("clientUserId", clientUserId);
		// The request is sent here, before initView; initData has no body, so this is the only
		// fetch.
		onAddTaskGet(Constants.REQREST_GET_ORDERS, mMap, url, context);

		initView();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

	}

	@Override
	public void parseData(int reg, JSONObject responsePost) {
		// Only responses tagged 16 are handled.
		if (reg == 16) {
			try {
				JSONArray array = responsePost.getJSONArray("data");
				if (array.length() > 0) {
					// Entries are appended without clearing actions; with a single fetch per
					// instance, the list starts empty.
					for (int i = 0; i < array.length(); i++) {
						MyPay mp = new MyPay();
						JSONObject ob = array.getJSONObject(i);
						
						mp.setActivityDiscountPrice(ob.getString("activityDiscountPrice"));
						mp.setBuildingName(ob.getString("buildingName"));
						mp.setOrderCode(ob.getString("orderCode"));
						mp.setPaymentType(ob.getString("paymentType"));
						mp.setPaymentTime(ob.getString("paymentTime"));
						mp.setClientUserName(ob.getString("clientUserName"));
						mp.setPaymentOrderId(ob.getString("paymentOrderId"));
						mp.setActivityPrice(ob.getString("activityPrice"));
						mp.setActivityId(ob.getString("activityId"));
						mp.setClientUserPhoneNumber(ob.getString("clientUserPhoneNumber"));
						mp.setActivityName(ob.getString("activityName"));
						mp.setBuildingId(ob.getString("buildingId"));
						mp.setClientUserLoginName(ob.getString("clientUserLoginName"));
						mp.setPrice(ob.getString("price"));
						
						// Any missing key in the entry or in its activityResponse throws, which
						// stops the loop, shows the error toast and sets no adapter.
						JSONObject o = ob.getJSONObject("activityResponse");
						Building ac = new Building();
						ac.setEnabled(o.getString("enabled"));
						ac.setBuildingName(o.getString("buildingName"));
						ac.setPageUrl(o.getString("pageUrl"));
						ac.setLastUpdateTime(o.getString("lastUpdateTime"));
						ac.setDiscountPrice(o.getString("discountPrice"));
						ac.setCode(o.getString("code"));
						ac.setEndTime(o.getString("endTime"));
						ac.setMajorPhoto(o.getString("majorPhoto"));
						ac.setPhoto(o.getString("photo"));
						ac.setStartTime(o.getString("startTime"));
						ac.setActivityId(o.getString("activityId"));
						ac.setNameHtml(o.getString("nameHtml"));
						ac.setPrice(o.getString("price"));
						ac.setAddress(o.getString("address"));
						ac.setDescription(o.getString("description"));
						ac.setName(o.getString("name"));
						ac.setSeq(o.getString("seq"));
						ac.setCreationTime(o.getString("creationTime"));
						ac.setIntroduction(o.getString("introduction"));
						ac.setMajor(o.getBoolean("major"));
						ac.setBuildingId(o.getString("buildingId"));
						
						mp.setAction(ac);
						actions.add(mp);
					}
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							tv_nodata.setVisibility(View.GONE);
							adapter = new MyPayAdapter(getApplicationContext(),actions);
							lv_bottom.setAdapter(adapter);
						}
					});
				}else{
					// An empty array only reveals the no-data text; the list view's adapter is
					// left untouched.
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							tv_nodata.setVisibility(View.VISIBLE);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A failed parse is shown to the user as a request error after the trace is
				// logged.
				showToast(context, "请求错误");
			}
		}
	}

	/**
	 * 实例化控件
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.title_tv);
		tv_back = (IconFontTextView) findViewById(R.id.title_left_btn);
		lv_bottom = (ListView) findViewById(R.id.lv_bottom);
		tv_nodata =(TextView) findViewById(R.id.tv_nodata);

		tv_title.setText("我的支付");

		tv_back.setOnClickListener(this);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The adapter is created only after a non-empty response.
		if(adapter!=null){
			adapter.distoryBitMap ();
		}
		super.onDestroy();
	}
}
