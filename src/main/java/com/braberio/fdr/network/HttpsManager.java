/*
 * Returns a new Apache DefaultHttpClient with default settings on each call; nothing is shared
 * between calls.
 */
package com.braberio.fdr.network;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 提供 HttpRequestProcessCookieTask 使用的 HttpClient
 */
public class HttpsManager {

	/**
	 * 每次返回一个新的客户端：任务在请求结束后会关闭客户端的连接管理器，关闭后的客户端不能再用
	 */
	public static DefaultHttpClient getHttpsClient() {
		return new DefaultHttpClient();
	}
}
