/*
 * Base screen that sends Volley requests and routes the JSON replies to hooks that subclasses
 * override. Each of the POST, GET and DELETE helpers checks the network, shows the loading
 * overlay, builds the request, tags it with the given context and adds it to a RequestQueue
 * created on first use. Every reply hides the overlay. A body whose status is "fail" shows its
 * message, any other body goes to parseData, and transport errors go to parseError. onDestroy
 * stops the queue, and stopRequestQueue cancels the requests tagged with a context.
 */
package com.braberio.fdr.activity.base;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.braberio.fdr.Constants;
import com.braberio.fdr.R;
import com.braberio.fdr.network.CookieRequest;
import com.braberio.fdr.network.JsonObjectPostRequest;
import com.braberio.fdr.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 该类为activity基类，包含Volley请求任务及相关通用基础事件
 */
public abstract class TaskActivity extends BaseActivity {
	
	public String result = null;
	public HashMap<String, Object> paramMap;
	private RequestQueue mRequestQueue;
	
	/**
	 * Get the Volley RequestQueue
	 * @param context
	 * @return RequestQueue
	 */
	private RequestQueue getRequestQueue(Context context) {
        // The queue is created on first use and then reused, so all requests from this activity
        // share one queue.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }
        return mRequestQueue;
    }
	
	/**
	 * Stop(cancel) the RequestQueue
	 * @param context
	 */
	public void stopRequestQueue(Context context) {
		// Cancels only requests tagged with this context; each helper below tags its request with
		// the context it was given.
		if (mRequestQueue != null)
			mRequestQueue.cancelAll(context);
	}
	
	@Override
	protected void onDestroy() {
		// The queue's threads end with the screen that started them.
		if (mRequestQueue != null)
			mRequestQueue.stop();
		super.onDestroy();
	}
	
	/**
	 * Request task by POST 
	 * @param requestCode
	 * @param mMap
	 * @param URL
	 * @param context
	 */
	public void onAddTaskPost(final int requestCode, Map<String, String> mMap, String URL, Context context) {
		// When the check fails, nothing is sent and the overlay is never shown, so there is
		// nothing to hide.
		boolean isConnected = Utils.toastIsNetworkConnected(context);
		if (isConnected) {
			showProgressBar();
			RequestQueue requestQueue = getRequestQueue(context);
	        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
	        		URL, new Response.Listener<JSONObject>() {
	            @Override
	            public void onResponse(JSONObject response) {
	            	Log.i("***************jsonobject", response.toString());
	            	hideProgressBar();
        			// optString returns an empty string when status is missing, so a reply without
        			// a status field goes to parseData.
        			if (response.optString("status").equals("fail"))
        				showToast(TaskActivity.this, response.optString("message"));
        			else
            			parseData(requestCode, response);	            		
	            }
	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	hideProgressBar();
	            	parseError(requestCode, error);
	            }
	        }, mMap);
	        jsonObjectPostRequest.setTag(context);
	        requestQueue.add(jsonObjectPostRequest);
		}
		
	}
	
	public void onAddTaskGet(final int requestCode, Map<String, String> mMap, String URL, Context context) {
		boolean isConnected = Utils.toastIsNetworkConnected(context);
		if (isConnected) {
			showProgressBar();
			// These three keys are written into the caller's own map. The caller sees them
			// afterwards, and they replace any values it had under the same names.
			mMap.put("appVersion", Utils.getAppVersionName(this));
			mMap.put("osType", Constants.OS_TYPE);
			mMap.put("osVersion", Build.VERSION.RELEASE);
			String para = "";
			for(String key: mMap.keySet()) {
				System.out.println("key= "+ key + " and value= " + mMap.get(key));
				// Only values are URI-encoded; keys go in as given. Example: {"q": "a b"} adds
				// q=a%20b& to the string.
				para += key + "=" + Uri.encode(mMap.get(key)) + "&";
			}
			// The substring drops the trailing '&'. Three keys were just added, so para is never
			// empty here and the cut is always in range.
			String url = URL + "?" + para.substring(0, para.length() - 1);
			RequestQueue mRequestQueue = getRequestQueue(context);
	        CookieRequest jsonObjectRequest = new CookieRequest(Method.GET, url, null, 
	        		new Response.Listener<JSONObject>() {
	            @Override
	            public void onResponse(JSONObject response) {
	            	Log.i("***************jsonobject", response.toString());
	            	
	            	hideProgressBar();
        			if (response.optString("status").equals("fail"))
        				showToast(TaskActivity.this, response.optString("message"));
        			else
            			parseData(requestCode, response);	            		
	            }
	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	hideProgressBar();
	            	parseError(requestCode, error);
	            }
	        });
	        jsonObjectRequest.setTag(context);
	        mRequestQueue.add(jsonObjectRequest);
		}
	}
	
	public void onAddTaskDelete(final int requestCode, Map<String, String> mMap, String URL, Context context, final int showFlag) {
		boolean isConnected = Utils.toastIsNetworkConnected(context);
		if (isConnected) {
			showProgressBar();
			mMap.put("appVersion", Utils.getAppVersionName(this));
			mMap.put("osType", Constants.OS_TYPE);
			mMap.put("osVersion", Build.VERSION.RELEASE);
			String para = "";
			for(String key: mMap.keySet()) {
				System.out.println("key= "+ key + " and value= " + mMap.get(key));
				para += key + "=" + Uri.encode(mMap.get(key)) + "&";
			}
			String url = URL + "?" + para.substring(0, para.length() - 1);
			RequestQueue mRequestQueue = getRequestQueue(context);
	        // Unlike the GET helper, this uses Volley's plain JsonObjectRequest rather than
	        // CookieRequest; the query string is built the same way.
	        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.DELETE, url, null, 
	        		new Response.Listener<JSONObject>() {
	            @Override
	            public void onResponse(JSONObject response) {
	            	hideProgressBar();
        			if (response.optString("status").equals("fail"))
        				showToast(TaskActivity.this, response.optString("message"));
        			else
            			parseData(requestCode, response);	            		
	            }
	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	hideProgressBar();
	            	parseError(requestCode, error);
	            }
	        });
	        jsonObjectRequest.setTag(context);
	        mRequestQueue.add(jsonObjectRequest);
		}
	}
	
	/**
	 * The default does nothing. requestCode is the value passed to the helper that sent the
	 * request, so one override can tell several requests apart.
	 */
	public void parseData(int requestCode, JSONObject responsePost) {

	}
	
	/**
	 * Runs for any Volley error, after the overlay is hidden. The default shows a fixed message
	 * and ignores requestCode.
	 */
	public void parseError(int requestCode, VolleyError error) {
		showToast(TaskActivity.this, "请求错误");
	}
	
	/**
	 * If any one of the result, result_tv or result_pb views is missing from the layout, this does
	 * nothing.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
            public void run() {
                View view = findViewById(R.id.result);
        		TextView tv = (TextView) findViewById(R.id.result_tv);
        		ProgressBar pb = (ProgressBar) findViewById(R.id.result_pb);
        	
        		if (view == null || tv == null || pb == null) {
        			return;
        		} else {
        			tv.setText(R.string.loading);
        			pb.setVisibility(View.VISIBLE);
        			view.setVisibility(View.VISIBLE);
        		}
            }
        });
	}
	
	public void hideProgressBar() {
		runOnUiThread(new Runnable() {
            public void run() {
		        View view = findViewById(R.id.result);
		        if (view != null)
		        	view.setVisibility(View.GONE);
            }
        });
	}
}
