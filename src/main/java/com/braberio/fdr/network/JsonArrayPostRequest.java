/*
 * Volley POST request that sends a string map as its parameters and parses the response body as a
 * JSON array for a success listener. A charset or JSON failure while parsing becomes a ParseError,
 * which Volley routes to the error listener instead of deliverResponse.
 */
package com.braberio.fdr.network;

import android.support.v4.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayPostRequest extends Request<JSONArray> {
	private Listener<JSONArray> mListener;
	private Map<String, String> mMap;
	private LruCache<?, ?> lrucache;

	/**
	 * Sets neither a success listener nor a parameter map; only the four-argument constructor
	 * supplies both.
	 */
	public JsonArrayPostRequest(int method, String url, ErrorListener listener) {
		super(method, url, listener);
	}

	public JsonArrayPostRequest(String url, Listener<JSONArray> listener, ErrorListener errorListener, Map<String, String> map) {
		super(Method.POST, url, errorListener);
		this.mListener = listener;
		mMap = map;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mMap;
	}

	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
		Response<JSONArray> result;
		try {

			// The charset comes from the Content-Type header; Volley falls back to ISO-8859-1 when
			// none is named.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

			result = Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			result = Response.error(new ParseError(je));
		}
		return result;
	}

	@Override
	protected void deliverResponse(JSONArray response) {
		mListener.onResponse(response);
	}
}
