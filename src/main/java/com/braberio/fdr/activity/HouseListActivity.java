/*
 * Requests buildings from the server and shows the first one as a large featured entry and the
 * rest in a horizontal list. onCreate binds the views, then initData queues a GET through the
 * TaskActivity base class. The JSON reply comes back to parseData, which builds Building objects,
 * each with nested activity Buildings and Photos. The first building goes into the building field
 * and the others into buildings, and a runnable posted with runOnUiThread then fills the featured
 * views and attaches the adapter. Tapping the featured image or a list item opens
 * HouseDetailsActivity with that Building passed as a serializable extra.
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
import com.braberio.fdr.adapter.HouseListAdapter;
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

public class HouseListActivity extends TaskActivity implements View.OnClickListener{
	
	private IconFontTextView  tv_back;
	private IconFontTextView  tv_recommend;
	
	private TextView  tv_title;
	private TextView  tv_address;
	private ImageView  iv_main; 
	private HorizontalListView  lv_bottom;
	
	private HouseListAdapter  adapter;
	
	/**
	 * Holds the buildings after the first, in response order; the adapter is built on this same
	 * list, so a tapped list position indexes straight into it.
	 */
	private List<Building>   buildings;
	/**
	 * Holds the first building of the response. initMainData and the iv_main click both read it,
	 * so parseData must have run before either.
	 */
	private Building   building;
	
	  private Map<String,String> mMap;
	  /**
	   * Built once, when the activity is constructed, from the SERVER_PATH value read at that
	   * moment.
	   */
	  private String buildingsUrl = FDRApplication.SERVER_PATH+"building/getBuildings";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_list);
		buildings = new ArrayList<Building>();
		initView();
		initData();
	}
	
	private void initData()
	  {
		// Request parameters are start 0, limit -1 and enabled true, with an empty param; this
		// screen issues no later page request.
		mMap = new HashMap<String, String>();
		mMap.put("enabled", "true");
		mMap.put("param", "");
		mMap.put("start", "0");
		mMap.put("limit", "-1");
		// REQREST_GET_BUILDINGS is the one parseData checks; any other code here would leave the response
		// unparsed.
		onAddTaskGet(Constants.REQREST_GET_BUILDINGS, mMap, buildingsUrl, context);
	  }
	
	@Override
	public void parseData(int requestCode, JSONObject responsePost)
	  {
	    JSONArray array ;
	    try
	     {
	      if(requestCode==Constants.REQREST_GET_BUILDINGS)
	       {
	           // getJSONArray throws if "data" is absent, ending in the catch below. An empty
	           // array skips the whole block, including the UI runnable, so the screen keeps its
	           // empty layout.
	           array = responsePost.getJSONArray("data");
	           if(array.length()>0)
	            {
	              for(int i=0;i<array.length();i++)
	               {
	                Building  bu = new Building();
	                JSONObject  ob = array.getJSONObject(i);
	                JSONObject o1;
	                JSONObject o2;
	                JSONArray ar1;
	                JSONArray ar2;
	                List<Photo> photos = new ArrayList<Photo>();
	                Photo ph;
	                Building ac;
	                List<Building> acs;
	                // Each getString or getBoolean throws JSONException on a missing key, which
	                // ends the whole loop. Buildings added before the failure stay in the list,
	                // but the UI runnable is never posted.
	                bu.setEnabled(ob.getString("enabled"));
	                bu.setPageUrl(ob.getString("pageUrl"));
	                bu.setLastUpdateTime(ob.getString("lastUpdateTime"));
	                bu.setAddress(ob.getString("address"));
	                bu.setAddressHtml(ob.getString("addressHtml"));
	                bu.setCode(ob.getString("code"));
	                bu.setMajorPhoto(ob.getString("majorPhoto"));
	                bu.setPhoto(ob.getString("photo"));
	                bu.setNameHtml(ob.getString("nameHtml"));
	                bu.setPrice(ob.getString("price"));
	                bu.setDescription(ob.getString("description"));
	                bu.setName(ob.getString("name"));
	                bu.setSeq(ob.getString("seq"));
	                bu.setCreationTime(ob.getString("creationTime"));
	                bu.setMajor(ob.getBoolean("major"));
	                bu.setBuildingId(ob.getString("buildingId"));
	            	// Activities reuse the Building type. setActions is called only when the array
	            	// is non-empty, so a building with no activities keeps whatever Building holds
	            	// by default.
	            	ar1 = ob.getJSONArray("activityResponses");
	            	if(ar1.length()>0)
	            	{
	            		acs = new ArrayList<Building>();
	            		for(int j =0;j<ar1.length();j++)
	            		{
	            			ac = new Building();
	            			o1 = ar1.getJSONObject(j);
	            			ac.setEnabled(o1.getString("enabled"));
	            	        ac.setBuildingName(o1.getString("buildingName"));
	            	        ac.setPageUrl(o1.getString("pageUrl"));
	            	        ac.setLastUpdateTime(o1.getString("lastUpdateTime"));
	            	        // org.json's getString turns a JSON null into the text "null", which
	            	        // is replaced here; for example, discountPrice null is stored as "0".
	            	        ac.setDiscountPrice(o1.getString("discountPrice").equals("null")?"0":o1.getString("discountPrice"));
	            	        ac.setCode(o1.getString("code"));
	            	        ac.setEndTime(o1.getString("endTime"));
	            	        ac.setMajorPhoto(o1.getString("majorPhoto"));
	            	        ac.setPhoto(o1.getString("photo"));
	            	        ac.setStartTime(o1.getString("startTime"));
	            	        ac.setActivityId(o1.getString("activityId"));
	            	        ac.setNameHtml(o1.getString("nameHtml"));
	            	        ac.setPrice(o1.getString("price").equals("null")?"0":o1.getString("price"));
	            	        ac.setAddress(o1.getString("address"));
	            	        ac.setDescription(o1.getString("description"));
	            	        ac.setName(o1.getString("name"));
	            	        ac.setSeq(o1.getString("seq"));
	            	        ac.setCreationTime(o1.getString("creationTime"));
	            	        ac.setIntroduction(o1.getString("introduction"));
	            	        ac.setMajor(o1.getBoolean("major"));
	            	        ac.setBuildingId(o1.getString("buildingId"));
	            	        acs.add(ac);
	            		}
	            		bu.setActions(acs);
	            	}
	                	
	                ar2 = ob.getJSONArray("clientAppPhotoResponses");
	            	if(ar2.length()>0)
	            	{
	            		for(int j =0;j<ar2.length();j++)
	            		{
	            			ph = new Photo();
	            			o2 = ar2.getJSONObject(j);
	            			ph.setSeq(o2.getString("seq"));
	            			ph.setActivityId(o2.getString("activityId"));
	            			ph.setBuildingId(o2.getString("buildingId"));
	            			ph.setTitle(o2.getString("title"));
	            			ph.setType(o2.getString("type"));
	            			ph.setPhoto(o2.getString("photo"));
	            			ph.setDescription(o2.getString("description"));
	            			// A null color becomes "#ffffff", so Color.parseColor in initMainData
	            			// gets a parseable value instead of the text "null".
	            			ph.setColor(o2.getString("color").equals("null")?"#ffffff":o2.getString("color"));
	            			photos.add(ph);
	            		}
	            	}
	            	// A fresh photos list is made for each building and always set, so getPhotos
	            	// on a parsed building is an empty list rather than null when it has no
	            	// photos.
	            	bu.setPhotos(photos);
	            	// the first building is shown as the main one, the rest go to the bottom list
	            	if(i==0)
            		{
	            		building = bu;
            		}
            		else
            		{
            			buildings.add(bu);
            		}
	            }
	            // Runs after every item is parsed, so the featured views and the adapter see the
	            // complete list in one pass.
	            runOnUiThread(new Runnable()
	            {
	                public void run()
	                 {
	            		initMainData();
	            		
	            		adapter = new HouseListAdapter(context, buildings);
	            		lv_bottom.setAdapter(adapter);
	                 }
	             });		
	            }
	        }
	      }
	      catch (JSONException e)
	       {
	        e.printStackTrace();
	       }
	  }
	
	private void initView() {
		tv_back = (IconFontTextView)findViewById(R.id.tv_back);
		tv_recommend = (IconFontTextView)findViewById(R.id.tv_recommend);
		iv_main = (ImageView)findViewById(R.id.iv_main);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_address = (TextView)findViewById(R.id.tv_address);
		lv_bottom = (HorizontalListView)findViewById(R.id.lv_bottom);
		tv_back.setOnClickListener(this);
		iv_main.setOnClickListener(this);
		lv_bottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only buildings with at least one photo open the details screen; taps on the
				// others do nothing.
				if(buildings.get(position).getPhotos().size()>0)
		    	 {
		          Intent  intent = new Intent(HouseListActivity.this,HouseDetailsActivity.class);
		          Bundle  bundle = new Bundle();
		          bundle.putSerializable("building", buildings.get(position));
		          intent.putExtras(bundle);
		          startActivity(intent);
		    	 }
			}
		});
	}
	
	/**
	 * Loads the first photo scaled to the window size into iv_main and tints the title, address
	 * and recommend views with that photo's color. Name and address then go into the text views
	 * whether or not photos exist.
	 */
	private void initMainData() 
	  {
		if(building.getPhotos()!=null && building.getPhotos().size() > 0) 
		  {
		   Imageloader.loadImage(FDRApplication.getImageUrl(building.getPhotos().get(0).getPhoto(),FDRApplication.winWidth, FDRApplication.winHeight), this, iv_main);
		   tv_title.setTextColor(Color.parseColor(building.getPhotos().get(0).getColor()));
		   tv_address.setTextColor(Color.parseColor(building.getPhotos().get(0).getColor()));
		   tv_recommend.setTextColor(Color.parseColor(building.getPhotos().get(0).getColor()));
		  }
		String  title = "";
		String address = "";
		// A name or address that came back as JSON null reads as "null" and is shown as an empty
		// string.
		title = building.getName().equals("null")?"":building.getName();
		address = building.getAddress().equals("null")?"":building.getAddress();
	    tv_title.setText(title);
	    tv_address.setText(address);
	  }

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		 case R.id.tv_back:
			 finish();
			break;
		 case R.id.iv_main:
			 Intent  intent = new Intent(HouseListActivity.this,HouseDetailsActivity.class);
			  Bundle  bundle = new Bundle();
			  bundle.putSerializable("building", building);
			  intent.putExtras(bundle);
			  // Only the featured entry sets isrecommend; list taps open the same screen without
			  // it.
			  intent.putExtra("isrecommend", true);
			  startActivity(intent);
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Drops the main image's background and bitmap references. adapter is still null if no
		// data ever arrived, hence the check before releasing its bitmaps.
		iv_main.setBackgroundResource(0);
		iv_main.setImageBitmap(null);
		iv_main.setImageDrawable(null);
	    if(adapter!=null)
	     {
		   adapter.distoryBitMap();
	     }
	    super.onDestroy();
	}

}
