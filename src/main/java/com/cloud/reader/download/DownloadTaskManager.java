/*
 * Registry shared by the main thread and the download threads, hence the concurrent map. contains
 * compares by identity, so a replaced or removed task reads as canceled to its thread.
 */
package com.cloud.reader.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The tasks being downloaded, by id (their file name). */
public class DownloadTaskManager {
	private static final DownloadTaskManager INSTANCE = new DownloadTaskManager();
	private final Map<String, DownloadInfo> tasks = new ConcurrentHashMap<String, DownloadInfo>();

	public static DownloadTaskManager getInstance() {
		return INSTANCE;
	}

	void put(String id, DownloadInfo info) {
		tasks.put(id, info);
	}

	boolean contains(String id, DownloadInfo info) {
		return tasks.get(id) == info;
	}

	public boolean isEmpty() {
		return tasks.isEmpty();
	}

	public void remove(String id) {
		tasks.remove(id);
	}
}
