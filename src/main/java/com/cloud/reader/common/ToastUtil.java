/*
 * Shows toasts from a string or resource id using the application context, so no activity is
 * needed; ApplicationInit must have run onCreate.
 */
package com.cloud.reader.common;

import android.widget.Toast;

import com.cloud.reader.ApplicationInit;

public class ToastUtil {

	public static void show(int resId) {
		show(ApplicationInit.instance.getString(resId));
	}

	public static void show(String text) {
		Toast.makeText(ApplicationInit.instance, text, Toast.LENGTH_SHORT).show();
	}

	public static void show(int resId, int gravity, int duration) {
		show(ApplicationInit.instance.getString(resId), gravity, duration);
	}

	public static void show(String text, int gravity, int duration) {
		Toast toast = Toast.makeText(ApplicationInit.instance, text, duration);
		// Both offsets are zero, so the toast sits right at the gravity edge.
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}
}
