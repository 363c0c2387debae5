/*
 * Keeps two private preference files. One maps "type:packageName" to a downloaded file's path; the
 * other maps a file path to its task status. That path is the same key that DownloadInfo.save
 * writes and the cancel path forgets.
 */
package com.cloud.reader.bookread.storage.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.cloud.reader.download.DownloadInfo;

import java.io.File;

/**
 * Where downloaded files lie (by type and package name) and each task's saved status (by path):
 * 0 waiting, 1 downloading, 2 done, 3 paused.
 */
public class BookFileHelper {

	private static SharedPreferences files(Context context) {
		return context.getSharedPreferences("download_files", Context.MODE_PRIVATE);
	}

	private static SharedPreferences states(Context context) {
		return context.getSharedPreferences("download_status", Context.MODE_PRIVATE);
	}

	/** Where a file of that type and package already lies, else null. */
	public static String getLocalPath(Context context, int type, String packageName) {
		// Type 8 and package "p" read the key "8:p"; if the file was deleted since, the result is
		// null even though the entry stays.
		String path = files(context).getString(type + ":" + packageName, null);
		return path != null && new File(path).exists() ? path : null;
	}

	/** The saved status of the task for that path, -1 when none. */
	public static int checkStatus(Context context, int type, String packageName, String path) {
		return states(context).getInt(path, -1);
	}

	public static void saveStatus(Context context, String path, int status) {
		// apply writes to disk in the background, while readers in this process see the new value
		// at once.
		states(context).edit().putInt(path, status).apply();
	}

	public static void forget(Context context, String path) {
		states(context).edit().remove(path).apply();
	}

	/** Records where the task's file lies. */
	public static void saveInfo(Context context, DownloadInfo info) {
		files(context).edit().putString(info.getType() + ":" + info.getPackageName(), info.getFilePath()).apply();
	}
}
