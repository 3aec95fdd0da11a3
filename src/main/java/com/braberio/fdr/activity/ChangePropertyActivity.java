/*
 * Lets the user pick a home-buying purpose from a three-option spinner and saves it as
 * "requiredType". onCreate runs initView first, which finds the spinner, and then initProperty,
 * which fills it and selects the option matching the stored text. Selecting an option records its
 * display name in requiredType. Submit posts the full stored profile to the update endpoint with
 * that name as requiredType, with no validation step. parseData then stores the returned
 * requiredType and finishes.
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

public class ChangePropertyActivity extends TaskActivity implements
		View.OnClickListener {

	private TextView tv_title;
	private IconFontTextView tv_back;
	private Button btn_submit;
	private RelativeLayout rl_property;
	private Spinner sp_tv_property;

	private Map<String, String> mMap;
	private String url = FDRApplication.SERVER_PATH
			+ "clientUser/updateClientUser";
	/**
	 * User-info preferences from the application class. They are read to preselect the spinner and
	 * to fill the other posted fields, and written on success.
	 */
	private SharedPreferences share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_item);
		share = FDRApplication.getUserInfoShare();
		mMap = new HashMap<String, String>();
		initView();
		// Must come after initView, because it uses sp_tv_property, which initView looks up.
		initProperty();
	}

	/**
	 * Name of the currently selected option, written by the spinner listener and read by toUpdate.
	 */
	private String requiredType;

	private void initProperty() {
		// Builds the three options with pcodes "1" to "3". List order sets the spinner positions 0
		// to 2 used below.
		List<MyListItem> ls = new ArrayList<MyListItem>();
		MyListItem mls = new MyListItem();
		mls.setPcode("1");
		mls.setName("首次购房");
		ls.add(mls);
		MyListItem mls2 = new MyListItem();
		mls2.setPcode("2");
		mls2.setName("改善购房");
		ls.add(mls2);
		MyListItem mls3 = new MyListItem();
		mls3.setPcode("3");
		mls3.setName("投资");
		ls.add(mls3);
		MyAdapter adapter = new MyAdapter(this, ls);
		sp_tv_property.setAdapter(adapter);
		sp_tv_property.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps the option's name, not its pcode, so the text sent and stored is the same
				// text compared when the screen reopens.
				requiredType = ((MyListItem) parent
						.getItemAtPosition(position)).getName();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Maps the stored text back to a position. An empty or unrecognised value falls back to
		// position 0.
		String mpt = share.getString("requiredType", "");
		if (mpt.equals("首次购房")) {
			sp_tv_property.setSelection(0, true);
		} else if (mpt.equals("改善购房")) {
			sp_tv_property.setSelection(1, true);
		} else if (mpt.equals("投资")) {
			sp_tv_property.setSelection(2, true);
		} else {
			sp_tv_property.setSelection(0, true);
		}
	}

	private void initView() {
		tv_title = (TextView) this.findViewById(R.id.title_tv);
		tv_back = (IconFontTextView) this.findViewById(R.id.title_left_btn);
		btn_submit = (Button) this.findViewById(R.id.btn_submit);
		rl_property = (RelativeLayout) this.findViewById(R.id.rl_property);
		sp_tv_property = (Spinner) findViewById(R.id.sp_tv_property);
		sp_tv_property.setPrompt("选项");
		rl_property.setVisibility(View.VISIBLE);
		tv_title.setText("购房目的");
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
			// Unlike the text-entry screens, submit sends straight away, with no check() step.
			toUpdate();
			break;
		}
	}

	private void toUpdate() {
		mMap.clear();
		// Other profile fields come from the stored copy; absent keys become empty strings, and an
		// absent age becomes "0".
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
		mMap.put("age", share.getInt("age", 0) + "");
		mMap.put("budgetTotalPrice", share.getString("budgetTotalPrice", ""));
		mMap.put("requiredSize", share.getString("requiredSize", ""));
		mMap.put("requiredArea", share.getString("requiredArea", ""));
		// The purpose comes from the listener's field, not from preferences.
		mMap.put("requiredType", requiredType);
		onAddTaskPost(Constants.REQREST_POST_UPDATE, mMap, url, context);
	}

	@Override
	public void parseData(int what, JSONObject responsePost) {
		switch (what) {
		case Constants.REQREST_POST_UPDATE:
			try {
				JSONObject json = responsePost.getJSONObject("data");
				// Saves the server's returned requiredType. A missing "data" or "requiredType" key
				// is printed, and the screen stays open.
				String mpt = json.getString("requiredType");
				SharedPreferences.Editor edit = share.edit();
				edit.putString("requiredType", mpt);
				// commit writes synchronously, so the value is saved before the screen closes.
				edit.commit();
				this.finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}
}
