/*
 * Shows the signed-in user's activity registrations as a list and fetches them again each time the
 * screen resumes. onResume calls initData, which sends a GET with the stored clientUserId. The
 * reply arrives in parseData, which rebuilds the shared actions list and sets a new adapter on the
 * UI thread, or shows the empty-state text instead. Tapping a row opens SignupActivity in edit
 * mode, but only while that activity's end time has not yet passed. onNewIntent shows a toast when
 * a later screen reports success.
 */
package com.braberio.fdr.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.braberio.fdr.Constants;
import com.braberio.fdr.R;
import com.braberio.fdr.activity.base.TaskActivity;
import com.braberio.fdr.adapter.MyActionAdapter;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.model.Building;
import com.braberio.fdr.model.MyAction;
import com.braberio.fdr.widget.IconFontTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class: MyActionActivity Description: 我的活动
 */
public class MyActionActivity extends TaskActivity implements View.OnClickListener {

	// 标题
	private TextView tv_title;
	// 返回按钮
	private IconFontTextView tv_back;
	private ListView lv_bottom;
	/**
	 * Filled by parseData and read by position in the item click listener; each new adapter is
	 * given this same list object.
	 */
	private List<MyAction> actions;
	private MyActionAdapter adapter;
	private SharedPreferences share;
	private String clientUserId;
	/**
	 * Request parameters for the fetch, reused on every resume.
	 */
	private Map<String, String> mMap;
	private String url = "";
	/**
	 * End time of the tapped row's activity, expected in yyyy-MM-dd HH:mm:ss form so the parser
	 * below accepts it.
	 */
	private String endDate;
	private TextView tv_nodata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_action);

		url = FDRApplication.SERVER_PATH
				+ "registration/getRegistrationsByClientUser";
		share = FDRApplication.getUserInfoShare();
		actions = new ArrayList<MyAction>();
		// Falls back to an empty string when no id is stored, and the request is still sent with
		// that empty value.
		clientUserId = share.getString("clientUserId", "");

		mMap = new HashMap<String, String>();

		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running the fetch here rather than in onCreate means that returning from SignupActivity
		// reloads the list.
		initData();
	}

	/**
	 * 接收报名成功广播
	 * 
	 * @param intent
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 报名成功，修改报名信息后提交结果返回
		String msg = intent.getStringExtra("message");
		// Only the exact text success triggers the toast; any other value does nothing.
		if (msg.equals("success")) {
			showToast(getApplicationContext(), "修改成功");
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Cleared first so that no keys from an earlier call remain.
		mMap.clear();
		mMap.put("clientUserId", clientUserId);
		onAddTaskGet(Constants.REQREST_GET_ACTION_BY_USERID, mMap, url, context);
	}

	/**
	 * @param reg 标识
	 * @param responsePost 返回的数据
	 */
	@Override
	public void parseData(int reg, JSONObject responsePost) {
		// Only responses tagged 14 are handled; any other tag is ignored.
		if (reg == 14) {
			try {
				JSONArray array = responsePost.getJSONArray("data");
				// With an empty array, actions keeps its old items, the list view is detached from
				// any adapter and the no-data text is shown.
				if (array.length() > 0) {
					actions.clear();
					for (int i = 0; i < array.length(); i++) {
						MyAction ma = new MyAction();
						JSONObject ob = array.getJSONObject(i);

						ma.setActivityId(ob.getString("activityId"));
						String string = ob.getString("reserveTime");
						// Checks only for the literal 00:00:00, so any value without it, whether a
						// bare date or a time such as 10:30:00, gets the midnight suffix appended.
						if (string.indexOf("00:00:00") < 0) {
							string += " 00:00:00";
						}
						ma.setReserveTime(string);
						ma.setBuildingName(ob.getString("buildingName"));
						ma.setRegistrationId(ob.getString("registrationId"));
						ma.setClientUserName(ob.getString("clientUserName"));
						ma.setCreationTime(ob.getString("creationTime"));
						ma.setClientUserPhoneNumber(ob
								.getString("clientUserPhoneNumber"));
						ma.setActivityName(ob.getString("activityName"));
						ma.setBuildingId(ob.getString("buildingId"));
						ma.setClientUserLoginName(ob
								.getString("clientUserLoginName"));
						// getString and getBoolean throw for a missing key, which ends the loop;
						// the rows added so far stay in actions, but no adapter is set.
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

						ma.setAction(ac);

						actions.add(ma);

					}

					// View changes are posted through runOnUiThread in both branches, so they run
					// on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv_nodata.setVisibility(View.GONE);
							// A fresh adapter is built on every successful load, wrapping the same
							// list.
							adapter = new MyActionAdapter(
									getApplicationContext(), actions);
							lv_bottom.setAdapter(adapter);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv_nodata.setVisibility(View.VISIBLE);
							lv_bottom.setAdapter(null);
						}
					});
				}
			} catch (JSONException e) {
				// A JSON error only prints the trace, and the screen keeps whatever it showed
				// before.
				e.printStackTrace();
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
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);

		tv_title.setText("我的活动");

		tv_back.setOnClickListener(this);
		// 活动详情点击事件
		lv_bottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				endDate = actions.get(position).getAction().getEndTime();
				// The server may send the literal text null; tapping such rows, or rows with no
				// end time, does nothing.
				if(endDate != null && !endDate.equals("null")){
					SimpleDateFormat sim = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date end;
					try {
						// A string that does not match the pattern throws ParseException, which is
						// logged, and no screen opens.
						end = sim.parse(endDate);
						Date date = new Date();
						// 比差时间
						boolean before = end.before(date);
						// An end time equal to or later than now counts as open; rows whose
						// activity has already ended are not opened.
						if (!before) {
							Intent intent = new Intent(MyActionActivity.this,
									SignupActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("action", actions
									.get(position).getAction());
							intent.putExtras(bundle);
							// flag 3, the registration id and the reserve time go to
							// SignupActivity together with the serialized activity.
							intent.putExtra("flag", 3);
							intent.putExtra("registrationId", actions.get(position)
									.getRegistrationId());
							intent.putExtra("reserveTime", actions.get(position)
									.getReserveTime());
							startActivity(intent);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
				}

			}
		});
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
		// The adapter exists only after at least one non-empty response, hence the null check.
		if(adapter!=null){
			adapter.distoryBitMap();
		}
		super.onDestroy();
	}
}
