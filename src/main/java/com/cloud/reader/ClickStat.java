/*
 * Sends click events nowhere but the info log, as "click <id> <label>".
 */
package com.cloud.reader;

import android.content.Context;

import com.cloud.base.log.DebugLog;

public class ClickStat {

	/** Logs a click event. */
	public static void report(Context context, int eventId, String label) {
		DebugLog.info("click " + eventId + " " + label);
	}
}
