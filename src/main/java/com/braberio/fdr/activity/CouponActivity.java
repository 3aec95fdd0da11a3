/*
 * Lists the logged-in user's coupons. When opened with fromFlag 1, it passes a tapped coupon on to
 * the payment screen. onCreate reads the flag, sets up the views and requests coupons by user id.
 * The reply reaches parseData, which turns each row into a Coupon, adds it to coupons and binds a
 * new adapter on the UI thread. Item taps read from that same list by position.
 */
package com.braberio.fdr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.braberio.fdr.Constants;
import com.braberio.fdr.R;
import com.braberio.fdr.activity.base.TaskActivity;
import com.braberio.fdr.adapter.CouponAdapter;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.model.Coupon;
import com.braberio.fdr.widget.IconFontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName: CouponActivity <br>
 * 描述: 优惠劵界面<br>
 * 功能: 选择优惠券后跳转支付界面<br>
 * 功能: 优惠劵展示<br>
 *
 */
public class CouponActivity extends TaskActivity implements View.OnClickListener {
	// 顶部标题
	private TextView tv_title;
	// 顶部返回按钮
	private IconFontTextView tv_back;
	// listView
	private ListView lv_main;
	// 接口请求参数
	private Map<String, String> mMap;
	// 优惠劵
	private List<Coupon> coupons;
	// 优惠劵adapter
	private CouponAdapter adapter;
	// 接口
	private String url = FDRApplication.SERVER_PATH + "clientUser/getCouponsByClientUser";
	//是否带跳转功能
	private int  fromFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		mMap = new HashMap<>();
		coupons = new ArrayList<>();
		//是否带跳转功能
		fromFlag = getIntent().getIntExtra("fromFlag", 0);
		// The click listener reads fromFlag when a row is tapped, so the flag is set before the
		// view is set up.
		initView();
		initData();
	}

	/**
	 * 访问服务器
	 */
	private void initData() {
		// The user id is the only parameter and is sent as it stands.
		mMap.put("clientUserId", FDRApplication.userId);
		onAddTaskGet(Constants.REQREST_GET_COUPONS, mMap, url, context);
	}

	@Override
	public void parseData(int requestCode, JSONObject responsePost) {
		try {
			// Any request code other than REQREST_GET_COUPONS is ignored.
			if (requestCode == Constants.REQREST_GET_COUPONS) {
				JSONArray array = responsePost.getJSONArray("data");
				// An empty array sets no adapter, so the list stays blank and no message is shown.
				if (array.length() > 0) {
					// A missing key throws partway through, which leaves the earlier rows in
					// coupons with no adapter set.
					for (int i = 0; i < array.length(); i++) {
						JSONObject ob = array.getJSONObject(i);
						Coupon co = new Coupon();
						co.setPrice(ob.getString("price"));
						co.setDescription(ob.getString("description"));
						co.setClientUserId(ob.getString("clientUserId"));
						co.setCode(ob.getString("code"));
						co.setUsed(ob.getString("used"));
						co.setCouponId(ob.getString("couponId"));
						co.setUseTime(ob.getString("useTime"));
						co.setCreationTime(ob.getString("creationTime"));
						coupons.add(co);
					}
					runOnUiThread(new Runnable() {
						public void run() {
							adapter = new CouponAdapter(getApplicationContext(), coupons);
							lv_main.setAdapter(adapter);
						}
					});
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.title_tv);
		tv_back = (IconFontTextView) findViewById(R.id.title_left_btn);
		lv_main = (ListView) findViewById(R.id.lv_main);

		tv_title.setText("我的优惠券");
		tv_back.setOnClickListener(this);

		lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//带价格和优惠券id跳转支付界面
				if(fromFlag==1){
					// Only fromFlag 1 leads here; for any other value a tap does nothing. position
					// indexes coupons, the list the adapter was built on.
					Intent intent = new Intent(CouponActivity.this, PayActivity.class);
					intent.putExtra("price", coupons.get(position).getPrice());
					intent.putExtra("couponId", coupons.get(position).getCouponId());
					startActivity(intent);
					// Finishing drops this screen, so going back from the payment screen does not
					// return to the coupon list.
					finish();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			this.finish();
			break;

		default:
			break;
		}

	}
	
	@Override
	protected void onDestroy() {
		// System.gc only asks the VM to collect garbage and gives no promise that it runs.
		System.gc();
		super.onDestroy();
	}

}
