/*
 * Bound-only service that hands every client the same in-process DownloadBinder, which clients
 * cast directly.
 */
package com.cloud.reader.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadManagerService extends Service {
	private final DownloadBinder binder = new DownloadBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
