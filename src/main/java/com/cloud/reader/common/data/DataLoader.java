/*
 * Each load runs on its own new thread with no way to cancel it, and the callback fires even if
 * its caller is gone.
 */
package com.cloud.reader.common.data;

import android.os.Handler;
import android.os.Looper;

import com.cloud.base.log.DebugLog;
import com.cloud.reader.download.NetworkUtil;
import com.obnoren.protocol.client.parser.ResponseParser;

/**
 * POSTs the bytes to the URL (GETs without), parses the answer into the class on a worker thread
 * and calls back on the main thread.
 */
public class DataLoader {
	public static final int ERROR_NETWORK = -1;
	public static final int ERROR_PARSE = -2;

	public enum RequestType {
		ACT
	}

	public static class RequestInfo {
		public final RequestType type;
		public final String url;
		public final Object tag;

		RequestInfo(RequestType type, String url, Object tag) {
			this.type = type;
			this.url = url;
			this.tag = tag;
		}
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** The tag comes back in the RequestInfo; extra is not used. */
	public <T> void load(RequestType type, final int id, final String url, final Class<T> clazz, Object tag,
			Object extra, final DataCallback<T> callback, final byte[] post) {
		final RequestInfo info = new RequestInfo(type, url, tag);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The code names the step that failed: network until the bytes arrive, parse
				// afterwards. So a bad body or a null parse result gives ERROR_PARSE.
				int error = ERROR_NETWORK;
				T data = null;
				try {
					// A timeout of -1 takes NetworkUtil's 15 s default, and a null post makes the
					// request a GET.
					String text = new String(NetworkUtil.request(url, post, -1), "UTF-8");
					error = ERROR_PARSE;
					data = new ResponseParser<T>(clazz).parse(text);
				} catch (Exception e) {
					DebugLog.e(e);
				}
				final T result = data;
				final int errorCode = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Exactly one of the two callbacks runs, on the main thread, with the id
						// and RequestInfo given to load.
						if (result != null) {
							callback.onSuccess(id, result, info);
						} else {
							callback.onError(id, errorCode, info);
						}
					}
				});
			}
		}).start();
	}
}
