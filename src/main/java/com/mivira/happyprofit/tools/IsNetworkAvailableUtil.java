/*
 * Reports whether the device has a network connection that is up right now; with no active network
 * it returns false.
 */
package com.mivira.happyprofit.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 判断网络是否连接 */
public class IsNetworkAvailableUtil {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
