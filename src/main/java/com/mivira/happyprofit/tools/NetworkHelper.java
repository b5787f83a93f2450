/*
 * Sends form POSTs through one shared OkHttp client and can redirect every URL to another server.
 * The redirect is taken from a system property.
 */
package com.mivira.happyprofit.tools;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Map;

/**
 * 网络请求: 表单 POST。系统属性 happyprofit.server (如 http://127.0.0.1:8080) 设置时，
 * 地址的协议、主机和端口换成它，路径和参数不变。
 */
public class NetworkHelper {
	public static final String SERVER_PROPERTY = "happyprofit.server";

	/**
	 * A single client for all requests, including LoadImgUtils, so they share its connection pool.
	 */
	private static final OkHttpClient client = new OkHttpClient();

	public static OkHttpClient getClient() {
		return client;
	}

	/** 按 happyprofit.server 改写地址 */
	public static String resolve(String url) {
		// Read on every call, so setting the property takes effect for later requests.
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.isEmpty()) {
			return url;
		}
		// Only scheme, host and port are replaced; path and query stay, so
		// .../app/api/user/getfans keeps that path.
		HttpUrl target = HttpUrl.parse(server);
		return HttpUrl.parse(url).newBuilder()
				.scheme(target.scheme()).host(target.host()).port(target.port())
				.build().toString();
	}

	public static void PostParam(String url, Map<String, String> params, Callback callback) throws IOException {
		FormEncodingBuilder body = new FormEncodingBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// A null value is sent as an empty field rather than skipped.
			body.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
		}
		Request request = new Request.Builder().url(resolve(url)).post(body.build()).build();
		// Asynchronous: the method returns at once and the callback runs later on the client's
		// thread.
		client.newCall(request).enqueue(callback);
	}
}
