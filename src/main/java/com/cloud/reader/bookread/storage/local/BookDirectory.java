/*
 * Places downloads in a "download" folder under the app storage root; prepare creates it with any
 * missing parents.
 */
package com.cloud.reader.bookread.storage.local;

import android.content.Context;

import com.cloud.base.util.storage.AppStorage;

import java.io.File;

public class BookDirectory {

	public static File getDownloadDir() {
		return new File(AppStorage.getStorageRoot(), "download");
	}

	/** Creates the folders downloads are saved in. */
	public static void prepare(Context context) {
		getDownloadDir().mkdirs();
	}
}
