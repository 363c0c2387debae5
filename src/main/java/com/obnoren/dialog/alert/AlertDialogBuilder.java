/*
 * Passes the context to AlertDialog.Builder and changes nothing else.
 */
package com.obnoren.dialog.alert;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogBuilder extends AlertDialog.Builder {

	public AlertDialogBuilder(Context context) {
		super(context);
	}
}
