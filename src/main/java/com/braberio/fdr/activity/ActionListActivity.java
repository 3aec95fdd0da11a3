/*
 * Shows a list of activities fetched from the server, with the first one as a large main entry and
 * the others in a horizontal list below it. onCreate builds the views and sends a GET request. The
 * base TaskActivity delivers the response to parseData, which fills the main entry and the list,
 * then posts the view updates to the UI thread. Tapping the main image or a list item opens
 * ActionDetailsActivity with the chosen Building passed as a serializable extra.
 */
package com.braberio.fdr.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.braberio.fdr.Constants;
import com.braberio.fdr.R;
import com.braberio.fdr.activity.base.TaskActivity;
import com.braberio.fdr.adapter.ActionListAdapter;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.model.Building;
import com.braberio.fdr.model.Photo;
import com.braberio.fdr.widget.HorizontalListView;
import com.braberio.fdr.widget.IconFontTextView;
import com.braberio.fdr.widget.Imageloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionListActivity extends TaskActivity implements View.OnClickListener{
	private IconFontTextView tv_back,tv_recommend;
	private ImageView iv_main;
	private TextView tv_title,tv_address;
	private HorizontalListView lv_bottom;
	/**
	 * Main entry: the first element of the response. Stays null until a response with at least one
	 * element is parsed.
	 */
	private Building action;
	/**
	 * Holds every response element except the first, so a list position maps to response index
	 * position + 1.
	 */
	private List<Building> actions;
	private ActionListAdapter adapter;
	private String actionUrl=FDRApplication.SERVER_PATH+"activity/getActivities";
	private Map<String,String> mMap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_list);
		// Created before initView and initData so the item click listener and parseData always
		// find a list.
		actions=new ArrayList<Building>();
		initView();
		initData();
	}
	private void initData(){
		mMap=new HashMap<String, String>();
		mMap.put("enabled", "true");
		mMap.put("param", "");
		// REQREST_GET_ACTIONS must match the check in parseData.
		mMap.put("start", "0");
		mMap.put("limit", "-1");
		onAddTaskGet(Constants.REQREST_GET_ACTIONS, mMap, actionUrl, context);
	}
	@Override
	public void parseData(int requestCode, JSONObject responsePost) {
		try {
			if(requestCode==Constants.REQREST_GET_ACTIONS){
				// If "data" is empty, nothing is assigned and the UI keeps its layout defaults.
				// Any missing key throws JSONException, which is printed and stops parsing before
				// the UI update below is posted.
				JSONArray aa=responsePost.getJSONArray("data");
				if(aa.length()>0){
					for (int i = 0; i < aa.length(); i++) {
						List<Photo> pp=new ArrayList<Photo>();
						Building ac=new Building();
						JSONObject ob=aa.getJSONObject(i);
						ac.setActivityId(ob.getString("activityId"));
						ac.setName(ob.getString("name"));
						ac.setNameHtml(ob.getString("nameHtml"));
						ac.setCode(ob.getString("code"));
						ac.setLastUpdateTime(ob.getString("lastUpdateTime"));
						ac.setCreationTime(ob.getString("creationTime"));
						ac.setDescription(ob.getString("description"));
						ac.setPageUrl(ob.getString("pageUrl"));
						ac.setAddress(ob.getString("address"));
						ac.setPrice(ob.getString("price"));
						ac.setSeq(ob.getString("seq"));
						ac.setPhoto(ob.getString("photo"));
						ac.setMajor(ob.getBoolean("major"));
						ac.setMajorPhoto(ob.getString("majorPhoto"));
						ac.setStartTime(ob.getString("startTime"));
						ac.setEndTime(ob.getString("endTime"));
						ac.setIntroduction(ob.getString("introduction"));
						ac.setDiscountPrice(ob.getString("discountPrice"));
						ac.setBuildingId(ob.getString("buildingId"));
						ac.setBuildingName(ob.getString("buildingName"));
						ac.setEnabled(ob.getString("enabled"));
						JSONArray ar=ob.getJSONArray("clientAppPhotoResponses");
						if(ar.length()>0){
							for (int j = 0; j < ar.length(); j++) {
								JSONObject o=ar.getJSONObject(j);
								Photo ph=new Photo();
								ph.setSeq(o.getString("seq"));
								ph.setActivityId(o.getString("activityId"));
								ph.setBuildingId(o.getString("buildingId"));
								ph.setTitle(o.getString("title"));
								ph.setType(o.getString("type"));
								ph.setPhoto(o.getString("photo"));
								ph.setDescription(o.getString("description"));
								// The literal string "null" becomes white, so Color.parseColor in
								// initMainData gets a valid colour.
								ph.setColor(o.getString("color").equals("null")?"#ffffff":o.getString("color"));
								pp.add(ph);
							}
						}
						ac.setPhotos(pp);
						// the first activity is shown as the main one, the rest go to the bottom list
						if(i==0){
							action=ac;
						}else{
							actions.add(ac);
						}
					}
					// View work is posted with runOnUiThread. The adapter is created only here,
					// which is why onDestroy checks it for null.
					runOnUiThread(new Runnable() {
					
						@Override
						public void run() {
							initMainData();
							adapter=new ActionListAdapter(context, actions);
							lv_bottom.setAdapter(adapter);
						}
					});
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	private void initView(){
		tv_back=(IconFontTextView)findViewById(R.id.tv_back);
		iv_main=(ImageView)findViewById(R.id.iv_main);
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_address=(TextView)findViewById(R.id.tv_address);
		lv_bottom=(HorizontalListView)findViewById(R.id.lv_bottom);
		tv_recommend=(IconFontTextView)findViewById(R.id.tv_recommend);
		tv_back.setOnClickListener(this);
		iv_main.setOnClickListener(this);
		lv_bottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the details screen only for activities with at least one photo; taps on
				// others do nothing.
				if(actions.get(position).getPhotos().size()>0){
					Intent in=new Intent(ActionListActivity.this, ActionDetailsActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("action", actions.get(position));
					in.putExtras(bundle);
					startActivity(in);
				}
			}
		});
	}
	private void initMainData(){
		// Uses only the first photo, for the main image and the text colour of all three labels.
		if(action.getPhotos()!=null&&action.getPhotos().size()>0){
			Imageloader.loadImage(FDRApplication.getImageUrl(action.getPhotos().get(0).getPhoto(),FDRApplication.winWidth,FDRApplication.winHeight), this, iv_main);
			tv_title.setTextColor(Color.parseColor(action.getPhotos().get(0).getColor()));
			tv_address.setTextColor(Color.parseColor(action.getPhotos().get(0).getColor()));
			tv_recommend.setTextColor(Color.parseColor(action.getPhotos().get(0).getColor()));
		}
		// The string "null" from the server is shown as an empty label, not as the word.
		String title=action.getName().equals("null")?"":action.getName();
		String address=action.getAddress().equals("null")?"":action.getAddress();
		tv_title.setText(title);
		tv_address.setText(address);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.iv_main:
			Intent in=new Intent(ActionListActivity.this, ActionDetailsActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("action", action);
			in.putExtras(bundle);
			// Only the main entry sends isrecommend=true; list items open the same screen without
			// it.
			in.putExtra("isrecommend", true);
			startActivity(in);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// Drops the main image's background and bitmap references before the activity goes away.
		iv_main.setBackgroundResource(0);
		iv_main.setImageBitmap(null);
		iv_main.setImageDrawable(null);
		if(adapter!=null){
			adapter.distoryBitMap();
		}
		super.onDestroy();
	}
}
