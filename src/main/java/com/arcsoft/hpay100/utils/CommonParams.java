/*
 * Puts packageName and sdkVersion into the caller's map, so that map must be mutable.
 */
package com.arcsoft.hpay100.utils;

import android.content.Context;
import android.os.Build;

import java.util.Map;

/**
 * The parameters every request carries.
 */
public class CommonParams {

	public static void add(Context context, Map formMap) {
		formMap.put("packageName", context.getPackageName());
		formMap.put("sdkVersion", String.valueOf(Build.VERSION.SDK_INT));
	}
}
