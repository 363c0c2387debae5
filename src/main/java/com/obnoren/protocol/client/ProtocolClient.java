/*
 * request reads the cache on the calling thread, then starts a new thread. That thread first
 * delivers any cached text, then fetches the URL with the account appended, decodes it as UTF-8,
 * keeps it if asked, and hands it to answer. answer parses the text and posts onSuccess; parse and
 * network failures both go through fail, which posts onError. One request can therefore give
 * onSuccess from the cache followed by either onSuccess or onError from the network.
 */
package com.obnoren.protocol.client;

import android.os.Handler;
import android.os.Looper;

import com.cloud.reader.common.UrlBuilder;
import com.cloud.reader.download.NetworkUtil;
import com.obnoren.protocol.client.parser.ResponseParser;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches a protocol URL for the account on a worker thread and hands the parsed answer to the
 * listener on the main thread. Answers may be kept in memory, by URL.
 */
public class ProtocolClient {
	private static final ProtocolClient INSTANCE = new ProtocolClient();
	/**
	 * Holds the raw response text, keyed by the URL without the account parameter, so requests for
	 * different accounts share one entry.
	 */
	private final Map<String, String> cache = new ConcurrentHashMap<String, String>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static ProtocolClient getInstance() {
		return INSTANCE;
	}

	public <T> void requestAsync(String url, String account, ResponseParser<T> parser, ProtocolListener<T> listener) {
		request(url, account, parser, listener, false, false);
	}

	/**
	 * @param fromCache answer first from the memory cache when it holds the URL
	 * @param keep keep this answer in the memory cache
	 */
	public <T> void request(final String url, final String account, final ResponseParser<T> parser,
			final ProtocolListener<T> listener, boolean fromCache, final boolean keep) {
		// The cache is read at call time, before the thread starts.
		final String cached = fromCache ? cache.get(url) : null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (cached != null) {
					// The cached answer is delivered with fromCache true, and the network fetch
					// still follows, so the listener is called a second time.
					answer(url, parser, listener, cached, true);
				}
				try {
					String text = new String(NetworkUtil.request(UrlBuilder.appendParam(url, "account", account), null, -1), "UTF-8");
					if (keep) {
						// The text is stored before parsing, so text that later fails to parse is
						// still kept.
						cache.put(url, text);
					}
					answer(url, parser, listener, text, false);
				} catch (Exception e) {
					fail(url, listener, e);
				}
			}
		}).start();
	}

	private <T> void answer(final String url, ResponseParser<T> parser, final ProtocolListener<T> listener,
			String text, final boolean fromCache) {
		try {
			final T data = parser.parse(text);
			post(new Runnable() {
				@Override
				public void run() {
					// The tag is always null, and the Date is taken when the listener runs on the
					// main thread.
					listener.onSuccess(url, null, new Date(), data, fromCache);
				}
			});
		} catch (Exception e) {
			fail(url, listener, e);
		}
	}

	private <T> void fail(final String url, final ProtocolListener<T> listener, final Exception e) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onError(url, null, e);
			}
		});
	}

	private void post(Runnable runnable) {
		mainHandler.post(runnable);
	}
}
