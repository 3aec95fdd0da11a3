/*
 * Collects the user's profile details and posts them to the update endpoint. The inputs are name,
 * phone, budget and area text, a province and city taken from a local SQLite region database, and
 * fixed house-size and purchase-type choices. These are merged with values already saved in the
 * user-info SharedPreferences. Spinner listeners keep the chosen names in fields that toSubmit
 * reads, and choosing a province reloads the city spinner. When the reply arrives, parseData
 * writes the returned profile back to preferences and opens the user centre.
 */
package com.braberio.fdr.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.braberio.fdr.Constants;
import com.braberio.fdr.R;
import com.braberio.fdr.activity.base.TaskActivity;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.city.DBManager;
import com.braberio.fdr.city.MyAdapter;
import com.braberio.fdr.city.MyListItem;
import com.braberio.fdr.widget.IconFontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//完善个人资料页面
public class PerfectUserInfoActivity extends TaskActivity implements View.OnClickListener {
	/**
	 * Built when the activity instance is created, so it uses whatever FDRApplication.SERVER_PATH
	 * holds at that moment.
	 */
	private String URL = FDRApplication.SERVER_PATH + "clientUser/updateClientUser";
	/**
	 * Reassigned on every spinner load; each load opens and then closes its own database.
	 */
	private DBManager dbm;
	private SQLiteDatabase db;
	
	// 视图控件
	private TextView tv_title;
	private IconFontTextView tv_back;
	private TextView tv_pass;
	private Spinner sp_province;
	private Spinner sp_city;
	private Spinner sp_house_type;
	private Spinner sp_tv_property;
	private Button btn_submit;
	private EditText et_name;
	private EditText et_phone;
	private EditText et_budget;
	private EditText et_plate;
	/**
	 * These hold display names, not codes, of the current selections. Province and city stay null
	 * until a selection callback fires and are joined into the address. House_type and property
	 * are sent as requiredSize and requiredType.
	 */
	private String province;
	private String city;
	private String house_type;
	private String property;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_user_info);
		// Loads the user-info preferences that toSubmit copies the unchanged fields from.
		share = FDRApplication.getUserInfoShare();
		// initView must run first, since initData attaches adapters and listeners to the spinners
		// it looks up.
		initView();
		initData();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	private void initData() {
		initSpinner1();
		// 初始化房屋类型
		initHouseType();
		// 初始化购房性质
		initProperty();
		
	}

	// 初始化房屋类型
	private void initHouseType() {
		// Pcodes 1 to 4 are only stored on the items; the listener keeps the item's name, so the
		// server receives the label text.
		List<MyListItem> list_house_type = new ArrayList<MyListItem>();
		MyListItem listItem11 = new MyListItem();
		listItem11.setPcode("1");
		listItem11.setName("一房~二房");
		list_house_type.add(listItem11);
		MyListItem listItem12 = new MyListItem();
		listItem12.setPcode("2");
		listItem12.setName("二房~三房");
		list_house_type.add(listItem12);
		MyListItem listItem13 = new MyListItem();
		listItem13.setPcode("3");
		listItem13.setName("三房~四房");
		list_house_type.add(listItem13);
		MyListItem listItem14 = new MyListItem();
		listItem14.setPcode("4");
		listItem14.setName("四房以上");
		list_house_type.add(listItem14);
		MyAdapter myAdapter1 = new MyAdapter(this, list_house_type);
		sp_house_type.setAdapter(myAdapter1);
		sp_house_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Fires again for every new choice and overwrites the previous value; stays null
				// if no selection callback ever arrives.
				house_type = ((MyListItem) parent.getItemAtPosition(position))
						.getName();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	// 初始化购房性质
	private void initProperty() {
		List<MyListItem> list_tv_property = new ArrayList<MyListItem>();
		MyListItem listItem21 = new MyListItem();
		listItem21.setPcode("1");
		listItem21.setName("首次购房");
		list_tv_property.add(listItem21);
		MyListItem listItem22 = new MyListItem();
		listItem22.setPcode("2");
		listItem22.setName("改善购房");
		list_tv_property.add(listItem22);
		MyListItem listItem23 = new MyListItem();
		listItem23.setPcode("3");
		listItem23.setName("投资");
		list_tv_property.add(listItem23);
		MyAdapter myAdapter2 = new MyAdapter(this, list_tv_property);
		sp_tv_property.setAdapter(myAdapter2);
		sp_tv_property.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Same pattern as the house-type listener: the name, not pcode "1" to "3", becomes
				// requiredType.
				property = ((MyListItem) parent
						.getItemAtPosition(position)).getName();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.title_tv);
		tv_back = (IconFontTextView) findViewById(R.id.title_left_btn);
		tv_pass = (TextView) findViewById(R.id.title_right_btn2);
		sp_province = (Spinner) findViewById(R.id.sp_province);
		sp_city = (Spinner) findViewById(R.id.sp_city);
		sp_house_type = (Spinner) findViewById(R.id.sp_house_type);
		sp_tv_property = (Spinner) findViewById(R.id.sp_tv_property);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_budget = (EditText) findViewById(R.id.et_budget);
		et_plate = (EditText) findViewById(R.id.et_plate);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		sp_province.setPrompt("省");
		sp_city.setPrompt("城市");
		sp_house_type.setPrompt("选项");
		sp_tv_property.setPrompt("选项");
		// The skip button in the title bar is shown on this page; it and the back icon share this
		// activity's onClick.
		tv_pass.setVisibility(View.VISIBLE);

		tv_title.setText("完善个人资料");

		tv_back.setOnClickListener(this);
		tv_pass.setOnClickListener(this);
		btn_submit.setOnClickListener(this);

	}

	// 控件点击事件处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// 点击提交
			toSubmit();
			break;
		case R.id.title_left_btn:
			// Unlike the hardware back key handled in onKeyDown, this only closes the page without
			// opening the user centre.
			finish();
			break;
		case R.id.title_right_btn2:
			// 点击跳过
			finish();
			break;
		}
		
	}

	private void toSubmit() {
		// Fields not edited on this page are copied from preferences with "" as default, so the
		// update resends the stored values.
		Map<String, String> mMap = new HashMap<String, String>();
		// 填充已保存的用户信息
		mMap.put("clientUserId", share.getString("clientUserId", ""));
		mMap.put("username", share.getString("username", ""));
		mMap.put("loginName", share.getString("loginName", ""));
		mMap.put("loginType", share.getString("loginType", ""));
		mMap.put("name", et_name.getText().toString());
		mMap.put("avatarUrl", share.getString("avatarUrl", ""));
		mMap.put("personalId", share.getString("personalId", ""));
		mMap.put("lastUpdateTime", share.getString("lastUpdateTime", ""));
		mMap.put("creationTime", share.getString("creationTime", ""));
		// The check comes after the map is partly filled but before any request; returning here
		// sends nothing.
		if (province == null || city == null) {
			showToast(context, "请选择省份和城市");
			return;
		}
		// trim strips only outer whitespace, e.g. province " P " and city "C " give "PC" with no
		// separator between them.
		String area = province.trim() + city.trim();
		mMap.put("address", area);
		mMap.put("sex", share.getString("sex", ""));
		mMap.put("phoneNumber", et_phone.getText().toString());
		// An absent age falls back to the int default 0 and is sent as the string "0".
		mMap.put("age", share.getInt("age", 0)+"");
		// 填写预算总价、购房面积、户型、购房性质
		mMap.put("budgetTotalPrice", et_budget.getText().toString());
		mMap.put("requiredSize", house_type);
		mMap.put("requiredArea", et_plate.getText().toString());
		mMap.put("requiredType", property);
		
		// REQREST_POST_UPDATE is the request code that parseData checks to recognise this reply.
		onAddTaskPost(Constants.REQREST_POST_UPDATE, mMap, URL, context);
		
	}

	@Override
	public void parseData(int requestCode, JSONObject responsePost) {
		try {
			// 更新个人资料返回
			if (requestCode == Constants.REQREST_POST_UPDATE) {
				// Any missing key, or a value of the wrong type for getBoolean or getInt, throws
				// JSONException and skips everything below, so nothing is saved and the page stays
				// open.
				JSONObject ob = responsePost.getJSONObject("data");
				// 获取详细信息
				String loginName = ob.getString("loginName").equals("null") ? "" : ob.getString("loginName");
				String avatarUrl = ob.getString("avatarUrl");
				String username = ob.getString("username");
				String loginType = ob.getString("loginType");
				String sex = ob.getString("sex");
				String lastUpdateTime = ob.getString("lastUpdateTime");
				boolean firstLogin = ob.getBoolean("firstLogin");
				String clientUserId = ob.getString("clientUserId");
				String city = ob.getString("city");
				String integral = ob.getString("integral");
				String weixinId = ob.getString("weixinId");
				String phoneNumber = ob.getString("phoneNumber").equals("null") ? "" : ob.getString("phoneNumber");
				String budgetTotalPrice = ob.getString("budgetTotalPrice").equals("null") ? "" : ob.getString("budgetTotalPrice");
				String requiredType = ob.getString("requiredType").equals("null") ? "" : ob.getString("requiredType");
				String description = ob.getString("description");
				Integer age = ob.getInt("age");
				String name = ob.getString("name").equals("null") ? "" : ob.getString("name");
				String requiredSize = ob.getString("requiredSize").equals("null") ? "" : ob.getString("requiredSize");
				String creationTime = ob.getString("creationTime");
				String lastLoginTime = ob.getString("lastLoginTime");
				String enabled = ob.getString("enabled");
				boolean infoFinished = ob.getBoolean("infoFinished");
				String requiredArea = ob.getString("requiredArea").equals("null") ? "" : ob.getString("requiredArea");
				String address = ob.getString("address");
				String personalId = ob.getString("personalId");
				Integer registrationCount = ob.getInt("registrationCount");
				Integer paymentOrderCount = ob.getInt("paymentOrderCount");
				Integer couponCount = ob.getInt("couponCount");
				
				// 设置UserId
				FDRApplication.userId = clientUserId;
				// 保存用户信息到本地
				SharedPreferences share = FDRApplication.getUserInfoShare();
				SharedPreferences.Editor edit = share.edit();
				edit.putString("loginName", loginName);
				edit.putString("avatarUrl", avatarUrl);
				edit.putString("username", username);
				edit.putString("loginType", loginType);
				edit.putString("sex", sex);
				edit.putString("lastUpdateTime", lastUpdateTime);
				edit.putBoolean("firstLogin", firstLogin);
				edit.putString("clientUserId", clientUserId);
				edit.putString("city", city);
				edit.putString("integral", integral);
				edit.putString("weixinId", weixinId);
				edit.putString("username", username);
				edit.putString("phoneNumber", phoneNumber);
				edit.putString("budgetTotalPrice", budgetTotalPrice);
				edit.putString("requiredType", requiredType);
				edit.putString("description", description);
				edit.putInt("age", age);
				edit.putString("name", name);
				edit.putString("requiredSize", requiredSize);
				edit.putString("creationTime", creationTime);
				edit.putString("lastLoginTime", lastLoginTime);
				edit.putString("enabled", enabled);
				edit.putBoolean("infoFinished", infoFinished);
				edit.putString("requiredArea", requiredArea);
				edit.putString("address", address);
				edit.putString("personalId", personalId);
				edit.putInt("registrationCount", registrationCount);
				edit.putInt("paymentOrderCount", paymentOrderCount);
				edit.putInt("couponCount", couponCount);
				// commit writes synchronously, so the preferences are on disk before the next
				// screen is started.
				edit.commit();
				// 跳转至个人中心
				Intent intent = new Intent(PerfectUserInfoActivity.this, UserCenterActivity.class);
				startActivity(intent);
				// 销毁当前页面
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	// 第一个下拉框的响应问题
	public void initSpinner1() {
		// A fresh DBManager is opened for each load and closed after the query.
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		List<MyListItem> list = new ArrayList<MyListItem>();
		try {
			// Each row gives its code column plus a GBK-encoded blob in column index 2 that
			// becomes the display name.
			String sql = "select * from province";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			// The loop stops at the last row, which is read separately below, so each row is added
			// once. With no rows, the first read throws, the empty catch swallows it and the list
			// stays empty.
			while (!cursor.isLast()) {
				String pcode = cursor.getString(cursor.getColumnIndex("code"));
				byte bs[] = cursor.getBlob(2);
				String pname = new String(bs, "gbk");
				MyListItem listItem = new MyListItem();
				listItem.setName(pname);
				listItem.setPcode(pcode);
				list.add(listItem);
				cursor.moveToNext();
			}
			String pcode = cursor.getString(cursor.getColumnIndex("code"));
			byte bs[] = cursor.getBlob(2);
			cursor.close();
			String pname = new String(bs, "gbk");
			MyListItem listItem = new MyListItem();
			listItem.setName(pname);
			listItem.setPcode(pcode);
			list.add(listItem);

		} catch (Exception e) {
		}
		// Runs whether or not the query succeeded, since the catch block does nothing.
		dbm.closeDatabase();
		db.close();
		MyAdapter myAdapter = new MyAdapter(this, list);
		sp_province.setAdapter(myAdapter);
		// The listener loads the matching cities for every province selection.
		sp_province.setOnItemSelectedListener(new SpinnerOnSelectedListener1());
	}

	// 第一个下拉框的监听
	class SpinnerOnSelectedListener1 implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// pcode decides which rows initSpinner2 queries, while the name is what gets
			// submitted.
			String pcode = ((MyListItem) parent.getItemAtPosition(position)).getPcode();
			province = ((MyListItem) parent.getItemAtPosition(position)).getName();
			initSpinner2(pcode);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	// 第二个下拉框的响应
	public void initSpinner2(String pcode) {
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		List<MyListItem> list = new ArrayList<MyListItem>();
		try {
			String sql;
			String[] args = null;
			// Four province codes are special-cased to read from the district table under fixed
			// parent codes. For example, "310000" lists rows whose pcode is 310100 or 310200. Any
			// other code queries the city table with a bound parameter.
			if (pcode.equals("110000")) {
				sql = "select * from district where pcode='110100'";
			} else if (pcode.equals("120000")) {
				sql = "select * from district where pcode='120100'";
			} else if (pcode.equals("310000")) {
				sql = "select * from district where pcode in (310100,310200)";
			} else if (pcode.equals("500000")) {
				sql = "select * from district where pcode in (500100,500200,500300)";
			} else {
				sql = "select * from city where pcode=?";
				args = new String[] { pcode };
			}
			Cursor cursor = db.rawQuery(sql, args);
			cursor.moveToFirst();
			// Same last-row handling as initSpinner1: on an empty result the read throws, is
			// swallowed, and the city spinner gets an empty list.
			while (!cursor.isLast()) {
				String tpcode = cursor.getString(cursor.getColumnIndex("code"));
				byte bs[] = cursor.getBlob(2);
				String pname = new String(bs, "gbk");
				MyListItem listItem = new MyListItem();
				listItem.setName(pname);
				listItem.setPcode(tpcode);
				list.add(listItem);
				cursor.moveToNext();
			}
			String tpcode = cursor.getString(cursor.getColumnIndex("code"));
			byte bs[] = cursor.getBlob(2);
			cursor.close();
			String pname = new String(bs, "gbk");
			MyListItem listItem = new MyListItem();
			listItem.setName(pname);
			listItem.setPcode(tpcode);
			list.add(listItem);

		} catch (Exception e) {
		}
		dbm.closeDatabase();
		db.close();
		MyAdapter myAdapter = new MyAdapter(this, list);
		// 城市列表为空时不会回调选中，不能留着上一个省的城市
		city = null;
		sp_city.setAdapter(myAdapter);
		// A new listener instance is attached on every province change, replacing the previous
		// one.
		sp_city.setOnItemSelectedListener(new SpinnerOnSelectedListener2());
	}

	// 第二个下拉框的监听
	class SpinnerOnSelectedListener2 implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Holds the name only; it is cleared again whenever the province changes.
			city = ((MyListItem) parent.getItemAtPosition(position)).getName();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 重写方法控制返回功能
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Requiring repeat count 0 reacts only to the first down event of the back key, not to
		// auto-repeats.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 跳转至个人中心
			Intent intent = new Intent(PerfectUserInfoActivity.this, UserCenterActivity.class);
			startActivity(intent);
			// 销毁当前页面
			finish();
		}
		// Returns false in every case and never calls the superclass handler.
		return false;
	}

}
