/*
 * Cleans up after a download ends without success, and reports whether any download is still
 * registered.
 */
package com.cloud.reader.bookread.tools.download;

import android.content.Context;

import com.cloud.reader.bookread.storage.local.BookFileHelper;
import com.cloud.reader.download.DownloadTaskManager;

import java.io.File;

public class DownloadHelper {

	/** Deletes the partial file and forgets the task. */
	public static void onDownloadCanceled(Context context, int type, String id, String path) {
		if (path != null) {
			new File(path).delete();
			BookFileHelper.forget(context, path);
		}
		// Runs even for a null path; removing the id also makes a running fetch stop before its
		// next write.
		DownloadTaskManager.getInstance().remove(id);
	}

	public static boolean isDownloading() {
		return !DownloadTaskManager.getInstance().isEmpty();
	}
}
