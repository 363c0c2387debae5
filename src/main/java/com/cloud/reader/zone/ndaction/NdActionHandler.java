package com.cloud.reader.zone.ndaction;

import android.app.Activity;

public class NdActionHandler {
	private static final String PREFIX = "ndaction:";
	private final Activity activity;

	private NdActionHandler(Activity activity) {
		this.activity = activity;
	}

	public static NdActionHandler getInstance(Activity activity) {
		return new NdActionHandler(activity);
	}

	/** Runs an {@code ndaction:} link's action; -1 when the link names none. */
	public int handleAction(String link, boolean justHandle) {
		ActionParams params = link != null && link.startsWith(PREFIX) ? ActionParams.parse(link, PREFIX) : null;
		NdAction action = params != null ? NdAction.create(activity, params.getType()) : null;
		if (action == null) {
			return -1;
		}
		action.attach(activity);
		return action.handle(null, params, justHandle);
	}
}
