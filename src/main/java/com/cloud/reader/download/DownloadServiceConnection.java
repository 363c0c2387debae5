/*
 * Keeps the binder between connect and disconnect; getService is null before the first connection
 * and after the service dies.
 */
package com.cloud.reader.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** A connection to the download service; onConnected runs once its binder is there. */
public abstract class DownloadServiceConnection implements ServiceConnection {
	private DownloadBinder service;

	public abstract void onConnected();

	public DownloadBinder getService() {
		return service;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast works only when the service runs in this app's process.
		service = (DownloadBinder) binder;
		onConnected();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}
}
