/*
 * Volley POST request that sends a string map as form parameters and parses the reply as a single
 * JSON object for a success listener. It works like the array variant but sets its own retry
 * policy, a 4 s timeout with one retry; unreadable or malformed bodies become a ParseError for the
 * error listener.
 */
package com.braberio.fdr.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectPostRequest extends Request<JSONObject>{
	private Listener<JSONObject> mListener;
	private Map<String,String> mMap;
	/**
	 * Sets no listener or map; only the other constructor supplies them.
	 */
	public JsonObjectPostRequest(int method, String url,
			ErrorListener listener) {
		super(method, url, listener);
	}
	
	/**
	 * The map is raw-typed, so the compiler does not check it; Volley encodes each entry as a
	 * String pair, so keys and values must be strings.
	 */
	public JsonObjectPostRequest(String url, Listener<JSONObject> listener, ErrorListener errorListener,Map map) {
	    super(Method.POST, url, errorListener);
	    this.mListener = listener;
	    this.mMap = map;
	}
	
	@Override
	protected Map<String,String> getParams() throws AuthFailureError {
	    return mMap;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}
	  @Override
	  public RetryPolicy getRetryPolicy() {
	    // Arguments are initial timeout in ms, retries and backoff multiplier. The first attempt
	    // times out after 4000 ms, and the one retry gets 4000 + 4000*1.0 = 8000 ms.
	    RetryPolicy retryPolicy=new DefaultRetryPolicy(4000, 1, 1.0F);
	    return retryPolicy;
	  }
	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> result = null;
		try {
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			result=Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} 
		catch (UnsupportedEncodingException e) 
		{
			result=Response.error(new ParseError(e));
		} 
		catch (JSONException je) 
		{ 
			result=Response.error(new ParseError(je));
		} 
		return result;
	}
}
