/*
 * Runs each task on its own new thread and uses DownloadTaskManager to learn of cancels: a task
 * counts only while the manager still maps its id to that exact object. addTask registers and
 * saves the task, and the thread tries its URLs with fetch. The last step either unregisters a
 * finished task or deletes the file and status of a failed one.
 */
package com.cloud.reader.download;

import android.os.Binder;
import android.os.RemoteException;

import com.cloud.base.log.DebugLog;
import com.cloud.reader.ApplicationInit;
import com.cloud.reader.bookread.storage.local.BookFileHelper;
import com.cloud.reader.bookread.tools.download.DownloadHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * The download service's binder: each task downloads on a worker thread, its URLs in turn, to its
 * file path, keeping its status (0 waiting, 1 downloading, 2 done); a failed task leaves no file
 * and no status, so its link downloads again.
 */
public class DownloadBinder extends Binder {

	public void addTask(final DownloadInfo info) throws RemoteException {
		final String id = info.getFileName();
		// The id is the file name, so a new task with the same name replaces an older one, whose
		// thread then stops.
		DownloadTaskManager.getInstance().put(id, info);
		setStatus(info, 0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				setStatus(info, 1);
				for (String url : info.getUrls()) {
					// URLs are tried in order; the first full copy wins, and a cancel skips the
					// remaining ones.
					if (DownloadTaskManager.getInstance().contains(id, info) && fetch(id, info, url)) {
						BookFileHelper.saveInfo(ApplicationInit.instance, info);
						setStatus(info, 2);
						break;
					}
				}
				// A canceled or replaced task is left as it was; an empty URL list ends up here as
				// a failure.
				if (DownloadTaskManager.getInstance().contains(id, info)) {
					if (info.getStatus() == 2) {
						DownloadTaskManager.getInstance().remove(id);
					} else {
						DownloadHelper.onDownloadCanceled(ApplicationInit.instance, info.getType(), id, info.getFilePath());
					}
				}
			}
		}).start();
	}

	private static void setStatus(DownloadInfo info, int status) {
		info.setStatus(status);
		info.save();
	}

	/** False on failure or when the task is canceled midway. */
	private static boolean fetch(String id, DownloadInfo info, String url) {
		HttpURLConnection conn = null;
		try {
			conn = NetworkUtil.connect(url, null, -1);
			File file = new File(info.getFilePath());
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			// Truncates any earlier partial file, so each URL starts from zero.
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) {
					// Checked once per 8 KB read, so a cancel stops the copy within one buffer.
					if (!DownloadTaskManager.getInstance().contains(id, info)) {
						return false;
					}
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			DebugLog.e(e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public void cancel(int type, String id) {
		DownloadTaskManager.getInstance().remove(id);
	}
}
