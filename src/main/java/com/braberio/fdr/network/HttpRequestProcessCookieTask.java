/*
 * Background task that runs one prepared Apache HttpClient request and packs the outcome into an
 * Intent for the task manager. doLoading calls request, which executes the call with the
 * application-wide cookie store, unzips gzip bodies, reads the whole body into a string and
 * records the status code or exception message. The cookie store is a static field on
 * FDRApplication, so cookies a server sets in one task are sent by the next.
 */
package com.braberio.fdr.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ugoodtech.android.http.HttpResponseContent;
import com.ugoodtech.android.tasks.TaskManager;
import com.braberio.fdr.application.FDRApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequestProcessCookieTask implements TaskManager.AsyncTask.IAsyncTask {
	private Context context;
	private HttpUriRequest request;
	/**
	 * Filled by doLoading; stays empty if the request was null.
	 */
	private Intent mResult = new Intent();
	private DefaultHttpClient mHttpClient;

	public HttpRequestProcessCookieTask(Context pContext, HttpUriRequest request) {
		context = pContext;
		this.request = request;
	}

	@Override
	public int doLoading() {
		int code = TaskManager.AsyncTask.ResultCode.FAILED;
		if (request != null) {
			HttpResponseContent rf = request(context, request);
			mResult.putExtra("StatusCode", rf.getStatusCode());
			mResult.putExtra("ResultCode", rf.getResultCode());
			mResult.putExtra("Content", rf.getContent());
			mResult.putExtra("ExceptionMessage", rf.getExceptionMsg());
			// Only HTTP 200 counts as OK; a 201, 304 or 500 reply still reports FAILED, even
			// though its content is in the intent.
			code = (rf.getStatusCode() == HttpStatus.SC_OK) ? TaskManager.AsyncTask.ResultCode.OK : TaskManager.AsyncTask.ResultCode.FAILED;
		}
		return code;
	}

	@SuppressLint("DefaultLocale")
	private HttpResponseContent request(Context pContext, HttpUriRequest pRequest) {
		HttpResponseContent o = new HttpResponseContent();
		String ret = null;
		if (mHttpClient == null) {
			mHttpClient = new DefaultHttpClient();
		}
		InputStream in;
		try {
			Log.i("Http", pRequest.getURI().toString());
			// Installing the shared store before execute and reading it back afterwards is what
			// carries session cookies across tasks; dropping either step loses them.
			mHttpClient.setCookieStore(FDRApplication.cookieStore);
			HttpResponse response = mHttpClient.execute(pRequest);
			FDRApplication.cookieStore = mHttpClient.getCookieStore();
			HttpEntity entity = response.getEntity();
			// A reply without a body (204, HEAD) has no entity and reads as empty content.
			in = entity != null ? entity.getContent() : new ByteArrayInputStream(new byte[0]);
			final ByteArrayOutputStream content = new ByteArrayOutputStream();
			final Header contentEncoding = response.getFirstHeader("Content-Encoding");
			// Match is case-insensitive and by substring, so "GZIP" or "x-gzip" both switch to a
			// GZIPInputStream.
			if (contentEncoding != null && contentEncoding.getValue().toLowerCase().indexOf("gzip")>-1) {
				in = new GZIPInputStream(in);
			}

			byte[] sBuffer = new byte[512];
			int readBytes = 0;
			while ((readBytes = in.read(sBuffer)) != -1) {
				content.write(sBuffer, 0, readBytes);
			}
			in.close();
			o.setStatusCode(response.getStatusLine().getStatusCode());

			// Bytes are decoded with the platform default charset, not one named in the response
			// headers.
			ret = new String(content.toByteArray());
			o.setContent(ret);
		} catch (ClientProtocolException e) {
			o.setExceptionMsg(e.getMessage());
			e.printStackTrace();
		} catch (IllegalStateException e) {
			o.setExceptionMsg(e.getMessage());
			e.printStackTrace();

		} catch (IOException e) {
			o.setExceptionMsg(e.getMessage());
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike and closes the client's connections, so a client
			// passed in through setHttpClient has served its one request after this call.
			mHttpClient.getConnectionManager().shutdown();
		}
		return o;
	}

	@Override
	public Intent getResultData() {
		return mResult;
	}

	@Override
	public Object getExtraData() {
		return null;
	}

	public HttpClient getHttpClient() {
		return mHttpClient;
	}

	public void setHttpClient(DefaultHttpClient mHttpClient) {
		this.mHttpClient = mHttpClient;
	}
}
