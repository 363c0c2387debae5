/*
 * getVersionName looks up the package through the package manager, using this app's own name when
 * the given name is null or empty. Only NameNotFoundException is caught; it gives an empty string.
 */
package com.obnoren.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class AppInfo {

	/** The version name of the package, of this app when empty; "" when not installed. */
	public static String getVersionName(Context context, String packageName) {
		try {
			String name = TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName;
			return context.getPackageManager().getPackageInfo(name, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
