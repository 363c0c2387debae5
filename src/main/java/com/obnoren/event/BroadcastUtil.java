/*
 * Sends an intent with the action and any extras, either locally within the process or as a system
 * broadcast. Receivers registered in EventBusFragment must use the same local flag to get it.
 */
package com.obnoren.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastUtil {

	/** local: within this app only. */
	public static void sendBroadcast(Context context, String action, Bundle data, boolean local) {
		Intent intent = new Intent(action);
		if (data != null) {
			intent.putExtras(data);
		}
		if (local) {
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		} else {
			context.sendBroadcast(intent);
		}
	}
}
