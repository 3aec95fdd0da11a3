/*
 * Base screen that sends form-encoded HTTPS POST requests through the application's TaskManager
 * and passes the JSON replies to subclasses. onAddTaskPost shows the loading overlay, builds the
 * request and hands it to onAddTask. onAddTask queues the request only when the network check
 * passes and otherwise hides the overlay again. When a task ends, onTaskFinish hides the overlay,
 * parses the "Content" extra of a successful result and reaches parseData through
 * doResponseResult; subclasses override parseData to use the response.
 */
package com.braberio.fdr.activity.base;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ugoodtech.android.tasks.TaskManager;
import com.braberio.fdr.Constants;
import com.braberio.fdr.R;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.network.HttpRequestProcessCookieTask;
import com.braberio.fdr.network.HttpsManager;
import com.braberio.fdr.network.JsonObjectResponse;
import com.braberio.fdr.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类为activity基类，包含异步请求任务及相关通用基础事件
 */
public class AsyncTaskActivity extends BaseActivity implements
		TaskManager.TaskFinishListener {
	
	public String result = null;
	public HashMap<String, Object> paramMap;
	public JsonObjectResponse jsonObjectResponse = new JsonObjectResponse();
	
	@Override  
    public void onContentChanged(){  
        super.onContentChanged();  
    }
	
	/**
	 * Example: the map {"page": 1} becomes the UTF-8 form body page=1, posted to url. This
	 * activity is both the task's owner and its finish listener, so the result comes back to
	 * onTaskFinish.
	 */
	public void onAddTaskPost(int requestCode,
			HashMap<String, Object> paramMap, String url) {
		showProgressBar();

		List<NameValuePair> postData = getNameValuePairs(paramMap);
		HttpEntity postEntity = null;

		try {
			postEntity = new UrlEncodedFormEntity(postData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpPost postRequest = new HttpPost(url);
		postRequest.setEntity(postEntity);
		System.out.println("post url :" + postRequest.getURI());

		HttpRequestProcessCookieTask task = new HttpRequestProcessCookieTask(
				this, postRequest);

		task.setHttpClient(HttpsManager.getHttpsClient());

		onAddTask(requestCode, task, this);
	}
	
	public void parseData(int requestCode, JSONObject responsePost) {

	}

	/**
	 * Each value becomes text by string concatenation, so 5 becomes "5" and a null value becomes
	 * "null". Pairs follow the HashMap's iteration order, not insertion order.
	 */
	private List<NameValuePair> getNameValuePairs(HashMap<String, Object> map) {
		List<NameValuePair> postData = new ArrayList<NameValuePair>();

		for (Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator(); iter
				.hasNext();) {
			Map.Entry<String, Object> entry = iter.next();
			String key = entry.getKey().toString();
			Object val = entry.getValue();
			postData.add(new BasicNameValuePair(key, val + ""));
		}
		return postData;
	}
	
	/**
	 * showProgressBar has already run by the time a request reaches this check. The failure branch
	 * must therefore hide the overlay, or it would stay on screen.
	 */
	public void onAddTask(int requestCode, TaskManager.AsyncTask.IAsyncTask asyncTask,
			TaskManager.TaskFinishListener taskFinishListener) {

		if (Utils.toastIsNetworkConnected(this)) {
			FDRApplication.getTaskManager().addTask(requestCode, asyncTask,
					taskFinishListener);
		} else {
			showToast(getApplicationContext(),
					R.string.network_error_try_again);
			hideProgressBar();
		}
	}
	
	@Override
	public void onTaskFinish(int requestCode, int resultCode, Intent data,
			Object extraData) {

		hideProgressBar();

		// For LOGOUT, parseData is called with a null response before the result is
		// checked. Overrides must accept null.
		if (requestCode == Constants.LOGOUT) {
			parseData(requestCode, null);
		}

		// For a successful LOGOUT, parseData runs twice: once with null above and once with the
		// parsed response.
		if (resultCode == TaskManager.AsyncTask.ResultCode.OK) {

			String result = data.getStringExtra("Content");
			System.out.println("result : " + result);
			try {

				JSONObject response = null;
				// If the content is not valid JSON, the exception is only printed and parseData is
				// not called, so subclasses get no callback for that request.
				response = new JSONObject(result);

				doResponseResult(requestCode, result, response);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void doResponseResult(int requestCode, String result,
			JSONObject response) {

		parseData(requestCode, response);
	}
	
	/**
	 * The overlay is optional: if the layout lacks any one of the result, result_tv or result_pb
	 * views, no loading indicator is shown. Posting to the UI thread lets this method be called
	 * from any thread.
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
	
	/**
	 * Only the outer result view is needed to hide the overlay.
	 */
	public void hideProgressBar() {
		runOnUiThread(new Runnable() {
            public void run() {
		        View view = findViewById(R.id.result);
		        if (view != null) {
		        	view.setVisibility(View.GONE);
		        }
            }
        });
	}
}
