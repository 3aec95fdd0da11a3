package com.braberio.fdr.network;

/**
 * AsyncTaskActivity 持有的响应对象类型，目前不带任何内容
 */
public class JsonObjectResponse {
}
