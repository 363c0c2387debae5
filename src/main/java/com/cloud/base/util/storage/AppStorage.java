/*
 * Needs ApplicationInit.instance to be set, so it works only after the application's onCreate;
 * getExternalFilesDir returns null when shared storage is unavailable.
 */
package com.cloud.base.util.storage;

import com.cloud.reader.ApplicationInit;

import java.io.File;

public class AppStorage {

	/** The app's own folder on external storage, else in internal storage. */
	public static String getStorageRoot() {
		File root = ApplicationInit.instance.getExternalFilesDir(null);
		return (root != null ? root : ApplicationInit.instance.getFilesDir()).getAbsolutePath();
	}
}
