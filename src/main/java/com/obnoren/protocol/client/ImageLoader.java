/*
 * A Request chains the placeholder, URL and options, then into does the work. It tags the view
 * with the URL, shows the placeholder and answers from the shared memory cache when it can.
 * Otherwise a new thread downloads and decodes the bytes, keeps the bitmap only when cacheInMemory
 * was set, and posts it to the main thread. There the tag check stops a view that has since been
 * given another URL from showing the wrong image.
 */
package com.obnoren.protocol.client;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cloud.base.log.DebugLog;
import com.cloud.reader.download.NetworkUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows an image in a view: the placeholder at once, the downloaded bitmap when it arrives.
 */
public class ImageLoader {

	public static class Options {
		final boolean cacheInMemory;

		public Options(boolean cacheInMemory) {
			this.cacheInMemory = cacheInMemory;
		}
	}

	/** Keeps the downloaded bitmaps in memory. */
	public static final Options OPTIONS = new Options(true);

	private static final ImageLoader INSTANCE = new ImageLoader();
	private final Map<String, Bitmap> cache = new ConcurrentHashMap<String, Bitmap>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static ImageLoader getInstance() {
		return INSTANCE;
	}

	public Request placeholder(int resId) {
		return new Request().placeholder(resId);
	}

	public Request load(String url) {
		return new Request().load(url);
	}

	public class Request {
		private int placeholder;
		private String url;
		/**
		 * By default nothing is cached, so only requests given OPTIONS fill the cache; every
		 * request still reads from it.
		 */
		private Options options = new Options(false);

		public Request placeholder(int resId) {
			placeholder = resId;
			return this;
		}

		public Request load(String url) {
			this.url = url;
			return this;
		}

		public Request options(Options options) {
			this.options = options;
			return this;
		}

		public void into(final ImageView view) {
			// The tag is set first, even for an empty URL, so that an older download for this view
			// no longer matches and is not shown.
			view.setTag(url);
			// A resource id of 0 means no placeholder; the view keeps whatever it showed before.
			if (placeholder != 0) {
				view.setImageResource(placeholder);
			}
			if (TextUtils.isEmpty(url)) {
				return;
			}
			Bitmap cached = cache.get(url);
			if (cached != null) {
				view.setImageBitmap(cached);
				return;
			}
			// The URL and flag are copied into locals because the chain methods can still change
			// the request's fields while the thread runs.
			final String target = url;
			final boolean keep = options.cacheInMemory;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						byte[] bytes = NetworkUtil.request(target, null, -1);
						final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
						// decodeByteArray gives null when the bytes are not an image; in that case
						// nothing is cached and the placeholder stays.
						if (bitmap == null) {
							return;
						}
						if (keep) {
							cache.put(target, bitmap);
						}
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (target.equals(view.getTag())) {
									view.setImageBitmap(bitmap);
								}
							}
						});
					} catch (Exception e) {
						// Network and decode failures are only logged, and the view keeps its
						// placeholder.
						DebugLog.e(e);
					}
				}
			}).start();
		}
	}
}
