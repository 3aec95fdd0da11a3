/*
 * Home screen that pages recommendations from the server into a pull-to-refresh XListView, ten at
 * a time. initData requests the first page from offset 0 through TaskActivity's onAddTaskGet,
 * onLoadMore moves pageCount forward by 10 and requests the next page, and onRefresh clears the
 * list and starts over. parseData appends each Recommend, attaching a nested Building read from
 * activityResponse or buildingResponse according to its type. It then builds a new adapter on the
 * UI thread and scrolls to pageCount. Item taps open activity or house details, and the buttons
 * open the activity list, the house list, or the user center or login depending on a stored
 * clientUserId.
 */
package com.braberio.fdr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.braberio.fdr.Constants;
import com.braberio.fdr.R;
import com.braberio.fdr.activity.base.TaskActivity;
import com.braberio.fdr.adapter.MainAdapter;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.model.Building;
import com.braberio.fdr.model.Photo;
import com.braberio.fdr.model.Recommend;
import com.braberio.fdr.utils.Utils;
import com.braberio.fdr.views.XListView;
import com.braberio.fdr.widget.IconFontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends TaskActivity implements View.OnClickListener{
	
	private IconFontTextView  tv_activity;
	private IconFontTextView  tv_showings;
	
    private  XListView lv_bottom;
    
    private  MainAdapter  adapter;
    
    /**
     * Accumulates every loaded page, since only onRefresh clears it. The adapter is built on this
     * same list, and a list position minus one indexes into it.
     */
    private  List<Recommend>   recommends;
    
    private  IconFontTextView  tv_user;
    private  FrameLayout   fl_user;
    
    private  Map<String,String> mMap;
    private  String url = FDRApplication.SERVER_PATH+"recommend/getRecommends";
    /**
     * Offset of the most recently requested page, stepping 0, 10, 20. It doubles as the scroll
     * target once the page arrives, so after two load-mores the list is set to position 20.
     */
    private  int   pageCount = 0;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 until the first
     * press.
     */
    private long firstTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Created once here because initData and onLoadMore both write the same map.
		mMap = new HashMap<String, String>();
		recommends = new ArrayList<Recommend>();
		initView();
		initData();
	}

	private void initData()
	  {
		// Without a network the request is skipped, so after onRefresh has cleared recommends
		// nothing refills it; the loading indicators are stopped here instead.
		if(Utils.isNetworkConnected(this))
		 {
		    // The map is not cleared here, but the same three keys are overwritten, so a refresh
		    // after load-mores sends start 0 again.
		    mMap.put("start", "0");
		    mMap.put("limit", "10");
		    mMap.put("enabled", "true");
		    // REQREST_GET_RECOMMEND must match the check in parseData.
		    onAddTaskGet(Constants.REQREST_GET_RECOMMEND, mMap, url, context);
		 }
		else
		 {
		    showToast(this, "没有连接网络");
		    onLoad();
		 }
	  }
	
	@Override
	public void parseData(int requestCode, JSONObject responsePost)
	  {
		if(requestCode==Constants.REQREST_GET_RECOMMEND)
		 {
          JSONArray array ;
          // Any missing key throws JSONException and aborts the rest of the page. Recommends
          // parsed before it stay in the list; the adapter is told of them and the loading
          // indicators are stopped.
          try
          {
               array = responsePost.getJSONArray("data");
               
               // An empty page is read as the end of the data: a toast is shown, the indicators
               // stop and pull-up loading is disabled.
               if(array.length()>0)
               {
                  for(int i=0;i<array.length();i++)
                   {
                    Recommend re = new Recommend();
                    JSONObject ob = array.getJSONObject(i);
                    re.setActivityId(ob.getString("activityId"));
                    re.setEnabled(ob.getBoolean("enabled"));
                    re.setBuildingName(ob.getString("buildingName"));
                    re.setDescription(ob.getString("description"));
                    re.setRecommendId(ob.getString("recommendId"));
                    re.setSeq(ob.getString("seq"));
                    re.setCreationTime(ob.getString("creationTime"));
                    re.setType(ob.getString("type"));
                    re.setEnabledStr(ob.getString("enabledStr"));
                    re.setActivityName(ob.getString("activityName"));
                    re.setBuildingId(ob.getString("buildingId"));
                    
                    JSONObject  o ;
                    JSONObject o1;
                    JSONObject o2;
                    JSONArray ar;
                    JSONArray ar1;
                    JSONArray ar2;
                    List<Photo> photos;
                    Photo ph;
                    Building ac;
                    List<Building> acs;
                    // type picks which nested object is read: "activity" reads activityResponse
                    // and "building" reads buildingResponse. Any other type leaves the Recommend
                    // without a Building set here.
                    if(ob.getString("type").equals("activity"))
                    {
                    	o1 = ob.getJSONObject("activityResponse");
                    	photos = new ArrayList<Photo>();
                    	ac = new Building();
                        ac.setEnabled(o1.getString("enabled"));
                        ac.setBuildingName(o1.getString("buildingName"));
                        ac.setPageUrl(o1.getString("pageUrl"));
                        ac.setLastUpdateTime(o1.getString("lastUpdateTime"));
                        // discountPrice and price are stored exactly as returned, so a JSON null
                        // stays as the text "null" here, whereas HouseListActivity maps it to "0".
                        ac.setDiscountPrice(o1.getString("discountPrice"));
                        ac.setCode(o1.getString("code"));
                        ac.setEndTime(o1.getString("endTime"));
                        ac.setMajorPhoto(o1.getString("majorPhoto"));
                        ac.setPhoto(o1.getString("photo"));
                        ac.setAppPhoto(o1.getString("appPhoto"));
                        ac.setStartTime(o1.getString("startTime"));
                        ac.setActivityId(o1.getString("activityId"));
                        ac.setNameHtml(o1.getString("nameHtml"));
                        ac.setPrice(o1.getString("price"));
                        ac.setAddress(o1.getString("address"));
                        ac.setDescription(o1.getString("description"));
                        ac.setName(o1.getString("name"));
                        ac.setSeq(o1.getString("seq"));
                        ac.setCreationTime(o1.getString("creationTime"));
                        ac.setIntroduction(o1.getString("introduction"));
                        ac.setMajor(o1.getBoolean("major"));
                        ac.setBuildingId(o1.getString("buildingId"));
                        
                        ar = o1.getJSONArray("clientAppPhotoResponses");
                        if(ar.length()>0)
                        {
                        	for(int j=0;j<ar.length();j++)
                        	{
                        		o = ar.getJSONObject(j);
                        		ph = new Photo();
                        		ph.setSeq(o.getString("seq"));
                        		ph.setActivityId(o.getString("activityId"));
                        		ph.setBuildingId(o.getString("buildingId"));
                        		ph.setTitle(o.getString("title"));
                        		ph.setType(o.getString("type"));
                        		ph.setPhoto(o.getString("photo"));
                        		ph.setDescription(o.getString("description"));
                        		// A null color defaults to "#ffffff", so the color is always a
                        		// parseable string.
                        		ph.setColor(o.getString("color").equals("null")?"#ffffff":o.getString("color"));
                        		photos.add(ph);
                        	}
                        }
                        // photos is always set, even when empty, and the item click checks its
                        // size before opening details.
                        ac.setPhotos(photos);
                        re.setBuilding(ac);
                    }
                    if(ob.getString("type").equals("building"))
                    {
                    	o2 = ob.getJSONObject("buildingResponse");
                    	Building bu = new Building();
                    	photos = new ArrayList<Photo>();
                    	bu.setEnabled(o2.getString("enabled"));
                        bu.setPageUrl(o2.getString("pageUrl"));
                        bu.setLastUpdateTime(o2.getString("lastUpdateTime"));
                        bu.setAddressHtml(o2.getString("addressHtml"));
                        bu.setCode(o2.getString("code"));
                        bu.setMajorPhoto(o2.getString("majorPhoto"));
                        bu.setPhoto(o2.getString("photo"));
                        bu.setAppPhoto(o2.getString("appPhoto"));
                        bu.setNameHtml(o2.getString("nameHtml"));
                        bu.setPrice(o2.getString("price"));
                        bu.setAddress(o2.getString("address"));
                        bu.setDescription(o2.getString("description"));
                        bu.setName(o2.getString("name"));
                        bu.setSeq(o2.getString("seq"));
                        bu.setCreationTime(o2.getString("creationTime"));
                        bu.setMajor(o2.getBoolean("major"));
                        bu.setBuildingId(o2.getString("buildingId"));
                    	// A building's own activities become Building objects in its actions list,
                    	// set only when there is at least one.
                    	ar1 = o2.getJSONArray("activityResponses");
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
                    	        ac.setDiscountPrice(o1.getString("discountPrice"));
                    	        ac.setCode(o1.getString("code"));
                    	        ac.setEndTime(o1.getString("endTime"));
                    	        ac.setMajorPhoto(o1.getString("majorPhoto"));
                    	        ac.setPhoto(o1.getString("photo"));
                    	        ac.setStartTime(o1.getString("startTime"));
                    	        ac.setActivityId(o1.getString("activityId"));
                    	        ac.setNameHtml(o1.getString("nameHtml"));
                    	        ac.setPrice(o1.getString("price"));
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
                    	
                        // Photos land in the photos list created for this building, separate from
                        // any activity branch.
                        ar2 = o2.getJSONArray("clientAppPhotoResponses");
                    	if(ar2.length()>0)
                    	{
                    		for(int j =0;j<ar2.length();j++)
                    		{
                    			ph = new Photo();
                    			JSONObject o3 = ar2.getJSONObject(j);
                    			ph.setSeq(o3.getString("seq"));
                    			ph.setActivityId(o3.getString("activityId"));
                    			ph.setBuildingId(o3.getString("buildingId"));
                    			ph.setTitle(o3.getString("title"));
                    			ph.setType(o3.getString("type"));
                    			ph.setPhoto(o3.getString("photo"));
                    			ph.setDescription(o3.getString("description"));
                    			ph.setColor(o3.getString("color").equals("null")?"#ffffff":o3.getString("color"));
                    			photos.add(ph);
                    		}
                    	}
                    	bu.setPhotos(photos);
                    	re.setBuilding(bu);
                    }
                    // Added only after all nested parsing succeeds, so an item that throws midway
                    // is left out while earlier items stay.
                    recommends.add(re);
                   }
                  runOnUiThread(new Runnable()
                   {
                    public void run()
                     {
                       // The previous adapter's bitmaps are released before a new adapter is built
                       // over the same recommends list.
                       if(adapter!=null)
                        {
                    	 adapter.distoryBitMap();
                        }
                      	adapter = new MainAdapter(getApplicationContext(), recommends);       		
                      	lv_bottom.setAdapter(adapter);
                      	// Scrolls to the offset of the page just requested, so after a load-more
                      	// the view lands near the newly appended rows instead of the top.
                      	lv_bottom.setSelection(pageCount);
                      	onLoad();
                     }
                   });
                  }
                 else
                  {
                	runOnUiThread(new Runnable()
                	 {
                		public void run()
                		 {
                		  showToast(getApplicationContext(),"没有更多了");
                		  onLoad();
                		  // Stays disabled until onRefresh turns it back on.
                		  lv_bottom.setPullLoadEnable(false);
                		 }
                	 });
                  }
                 }
                catch (JSONException e)
                 {
                  e.printStackTrace();
                  // The adapter refreshes to show any recommends appended before the failure, and
                  // the loading indicators stop.
                  if(adapter!=null)
                   {
                    adapter.notifyDataSetChanged();
                   }
                  onLoad();
                 }
		 }
	  }
	
	

	private void initView() 
	  {
		tv_activity = (IconFontTextView)findViewById(R.id.tv_activity);
		tv_showings = (IconFontTextView)findViewById(R.id.tv_showings);
		lv_bottom = (XListView)findViewById(R.id.lv_bottom);
		tv_user = (IconFontTextView)findViewById(R.id.tv_main_user);
		fl_user = (FrameLayout)findViewById(R.id.fl_user);
		tv_activity.setOnClickListener(this);
		tv_showings.setOnClickListener(this);
		tv_user.setOnClickListener(this);
		fl_user.setOnClickListener(this);
		// Pull-up loading starts enabled, so the first load-more can fire before any empty page
		// has been seen.
		lv_bottom.setPullLoadEnable(true);
		lv_bottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the list header takes position 0
				if(recommends.get(position-1).getType().equals("activity"))
				{
					if(recommends.get(position-1).getBuilding().getPhotos().size()>0)
					 {
				     Intent  intent = new Intent(MainActivity.this,ActionDetailsActivity.class);
				     Bundle  bundle = new Bundle();
				     bundle.putSerializable("action", recommends.get(position-1).getBuilding());
				     // Only the first recommend, at list position 1, is flagged with isrecommend;
				     // the same rule holds in the building branch below.
				     if(position-1==0)
		               {
		                intent.putExtra("isrecommend", true);
		               }
				     intent.putExtras(bundle);
				     startActivity(intent);
					 }
				}
				else
				{
					if(recommends.get(position-1).getBuilding().getPhotos().size()>0)
				    {
			          Intent  intent = new Intent(MainActivity.this,HouseDetailsActivity.class);
			          Bundle  bundle = new Bundle();
			          bundle.putSerializable("building", recommends.get(position-1).getBuilding());
			          intent.putExtras(bundle);
			          if(position-1==0)
			          {
			        	  intent.putExtra("isrecommend", true);
			          }
			          startActivity(intent);
				    }
				}
			}
		});
		lv_bottom.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() 
			{
				// Resets the offset and empties the shared list before initData requests page 0
				// again.
				pageCount=0;
				recommends.clear();
				// The adapter shows this same list, so it is told of the change.
				if(adapter!=null)
				 {
				  adapter.notifyDataSetChanged();
				 }
				lv_bottom.setPullLoadEnable(true);
				initData();
			}
			
			@Override
			public void onLoadMore() 
			{
				// Moves to the next page before the request: from pageCount 0 this sends start=10
				// and limit=10. Unlike initData, this path makes no network check before sending.
				pageCount=pageCount + 10;
				mMap.clear();
				mMap.put("start", pageCount + "");
				mMap.put("limit", "10");
				mMap.put("enabled", "true");
				onAddTaskGet(Constants.REQREST_GET_RECOMMEND, mMap, url, context);
			}
		});
	  }
	
	/**
	 * Stops both the pull-down and the pull-up indicators, whichever one is active.
	 */
	private void onLoad()
	{
		lv_bottom.stopRefresh();
		lv_bottom.stopLoadMore();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		 {
		  case R.id.tv_activity:
			 Intent  intent0 = new Intent(MainActivity.this,ActionListActivity.class);
			 startActivity(intent0);
			break;
		  case R.id.tv_showings:
			 Intent  intent = new Intent(MainActivity.this,HouseListActivity.class);
			 startActivity(intent);
			break;
		  case R.id.tv_main_user:
		  case R.id.fl_user:
			  // A stored clientUserId means a logged-in user, who goes to the user center. Without
			  // one the login screen opens with loginFlag 0 and a push-up transition.
			  String  clientUserId = FDRApplication.getUserInfoShare().getString("clientUserId", null);
			if(clientUserId!=null)
			 {
			  Intent  intent3 = new Intent(MainActivity.this,UserCenterActivity.class);
			  startActivity(intent3);
			 }
			else
			 {
			  Intent  intent3 = new Intent(MainActivity.this,UserLoginActivity.class);
			  intent3.putExtra("loginFlag", 0);
			  startActivity(intent3);
			  overridePendingTransition(R.anim.push_up_in, R.anim.my_alpha_action);
			 }
			break;
		 }
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch(keyCode)
		 {
		 case KeyEvent.KEYCODE_BACK:
			 // Two back presses within 2000 ms exit. For example, with a press at time t, a second
			 // press at t+1500 exits, while one at t+2500 shows the toast again and becomes the
			 // new firstTime.
			 long secondTime = System.currentTimeMillis();
			 if (secondTime - firstTime > 2000)
			  {
				 Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();                                   
				firstTime = secondTime;//更新firstTime
				return true;                                   
			  }
			else
			 {                                                    
			    System.exit(0);   
			 }
			break;
		 }
		// Keys other than back fall through to the default handling.
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Requests a garbage collection before the normal destroy steps.
		System.gc();
		super.onDestroy();
	}
	
}
