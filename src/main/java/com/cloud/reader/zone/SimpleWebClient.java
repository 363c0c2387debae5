/*
 * Passes its context to SuperWebViewClient and adds no behavior of its own.
 */
package com.cloud.reader.zone;

import android.content.Context;

import com.cloud.reader.common.view.SuperWebViewClient;

/** The web client of the in-app browser. */
public class SimpleWebClient extends SuperWebViewClient {

	public SimpleWebClient(Context context) {
		super(context);
	}
}
