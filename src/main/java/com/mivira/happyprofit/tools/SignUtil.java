/*
 * Signs a parameter map in place: Sign adds the current millisecond time as timestamp, then stores
 * as sign the MD5 of joined's key-sorted string.
 */
package com.mivira.happyprofit.tools;

import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名: 参数按名排序后拼成 key=value&...，加上时间戳 timestamp，sign = MD5(拼接串)。
 */
public class SignUtil {

	public static void Sign(Map<String, String> params) {
		// The timestamp must be added before joining so the hash covers it.
		params.put("timestamp", String.valueOf(System.currentTimeMillis()));
		params.put("sign", StringHelper.MD5(joined(params)));
	}

	/** 除 sign 外的参数按名排序: a=1&b=2 */
	public static String joined(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// Copying into a TreeMap sorts the keys without reordering the caller's map.
		for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
			if (e.getKey().equals("sign")) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}
}
