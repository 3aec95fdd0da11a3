/*
 * Small working replacement of the HTTP result holder the app's request task fills:
 * status code, result code, response text and exception message.
 * Written from the app's callers only.
 */
package com.ugoodtech.android.http;

public class HttpResponseContent {

	private int statusCode;
	private int resultCode;
	private String content;
	private String exceptionMsg;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getExceptionMsg() {
		return exceptionMsg;
	}

	public void setExceptionMsg(String exceptionMsg) {
		this.exceptionMsg = exceptionMsg;
	}
}
