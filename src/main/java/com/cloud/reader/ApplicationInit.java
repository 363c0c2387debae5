/*
 * Holds process-wide state that other classes read statically. The Application instance is set
 * first in onCreate, and toasts, storage paths and resource lookups all rely on it. The class also
 * keeps the manifest channel and, on demand, the screen size.
 */
package com.cloud.reader;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

public class ApplicationInit extends Application {

	public static ApplicationInit instance;

	/** The distribution channel, read from the manifest meta-data "channel". */
	public static String channel = "";

	/** WIDTHxHEIGHT of the display in pixels, filled by {@link #ensureDisplayInfo()}. */
	public static String screenResolution;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			// A missing or null "channel" entry leaves the empty default, which UrlBuilder then
			// sends as an empty chl parameter.
			if (meta != null && meta.get("channel") != null) {
				channel = String.valueOf(meta.get("channel"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			channel = "";
		}
	}

	public static void ensureDisplayInfo() {
		// Computed only once; until onCreate sets instance it stays null, and a 1080 by 1920
		// display gives "1080x1920".
		if (screenResolution == null && instance != null) {
			DisplayMetrics dm = instance.getResources().getDisplayMetrics();
			screenResolution = dm.widthPixels + "x" + dm.heightPixels;
		}
	}
}
