/*
 * Keeps one session cookie in the static FDRApplication.cookie. getHeaders adds it to every
 * outgoing request, and parseNetworkResponse replaces it whenever a reply carries Set-Cookie, also
 * saving it under "cookie" in the "login" preferences. Requests sent before a cookie exists simply
 * go without one.
 */
package com.braberio.fdr.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.braberio.fdr.application.FDRApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 带 Cookie 的 JsonObjectRequest：请求时发送 FDRApplication.cookie，
 * 响应中有新的 Set-Cookie 时保存到 FDRApplication.cookie 和 "login" 配置中
 */
public class CookieRequest extends JsonObjectRequest {

	public CookieRequest(int method, String url, JSONObject jsonRequest,
			Listener<JSONObject> listener, ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The parent's headers are copied into a new HashMap because Volley's default header map
		// is empty and cannot be changed.
		Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
		if (FDRApplication.cookie != null) {
			headers.put("Cookie", FDRApplication.cookie);
		}
		return headers;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		// Volley's header map keeps one value per name, so when a reply has several Set-Cookie
		// headers only one of them is seen here.
		String setCookie = response.headers.get("Set-Cookie");
		if (setCookie != null) {
			// 只保留 name=value，去掉 Path、Expires 等属性
			String cookie = setCookie.split(";")[0];
			FDRApplication.cookie = cookie;
			// commit writes synchronously; this method runs on Volley's worker thread, so the UI
			// thread is not blocked.
			FDRApplication.getInstance().getSharedPreferences("login", Context.MODE_PRIVATE)
					.edit().putString("cookie", cookie).commit();
		}
		return super.parseNetworkResponse(response);
	}
}
