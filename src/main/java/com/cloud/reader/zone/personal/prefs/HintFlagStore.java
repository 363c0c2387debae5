/*
 * Keeps seen-hint flags as booleans in the private "hint_flags" preferences; an unknown flag reads
 * false, and setFlag only ever stores true.
 */
package com.cloud.reader.zone.personal.prefs;

import android.content.Context;

/** Flags of hints the user has seen. */
public class HintFlagStore {

	public static boolean hasFlag(Context context, String flag) {
		return context.getSharedPreferences("hint_flags", Context.MODE_PRIVATE).getBoolean(flag, false);
	}

	public static void setFlag(Context context, String flag) {
		context.getSharedPreferences("hint_flags", Context.MODE_PRIVATE).edit().putBoolean(flag, true).apply();
	}
}
