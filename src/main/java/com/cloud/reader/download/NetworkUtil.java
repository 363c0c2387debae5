/*
 * Every call ends in connect, which rewrites the host with applyServer, sets both timeouts, sends
 * an optional form body and rejects any non-2xx answer. request then reads the whole body into
 * memory. An instance only fixes GET or POST for fetch, which turns the body into UTF-8 text.
 * download hands a task to the download service.
 */
package com.cloud.reader.download;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.cloud.base.log.DebugLog;
import com.cloud.reader.ApplicationInit;
import com.cloud.reader.common.ServiceBinder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * The one HTTP helper every request of the app goes through. The system property
 * {@code reader.server} (e.g. {@code http://127.0.0.1:18080}), when set, replaces the scheme and
 * host of every request URL.
 */
public class NetworkUtil {
	private static final int DEFAULT_TIMEOUT = 15000;

	private final RequestMethod.Type type;

	private NetworkUtil(RequestMethod.Type type) {
		this.type = type;
	}

	public static NetworkUtil newInstance(RequestMethod.Type type) {
		return new NetworkUtil(type);
	}

	/** The body as text, or null on failure; -1 takes the default timeout. */
	public String fetch(String url, int timeout) {
		try {
			// POST sends an empty body, and GET passes null, which connect treats as no body.
			byte[] body = request(url, type == RequestMethod.Type.post ? new byte[0] : null, timeout);
			return new String(body, "UTF-8");
		} catch (Exception e) {
			DebugLog.e(e);
			return null;
		}
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) ApplicationInit.instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service, or no active network, counts as offline.
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	/** The extension of the URL's path, with its dot, else the type's. */
	public static String resolveExtension(String url, int type) {
		String name = Uri.parse(url).getLastPathSegment();
		int dot = name != null ? name.lastIndexOf('.') : -1;
		// "book.PDF" gives ".pdf". A name with no dot, one ending in a dot, or a URL with no path
		// falls back to the type's extension, which is empty for unknown types.
		return dot >= 0 && dot < name.length() - 1 ? name.substring(dot).toLowerCase(Locale.US) : DownloadInfo.extensionOf(type);
	}

	/** Hands the task to the download service. */
	public static void download(Context context, final DownloadInfo info) {
		// Binds the application context, so the binding does not depend on the caller's activity.
		// The service is also started, so it runs past that binding.
		ServiceBinder.getInstance().bind(context.getApplicationContext(), DownloadManagerService.class, null,
				new DownloadServiceConnection() {
					@Override
					public void onConnected() {
						try {
							getService().addTask(info);
						} catch (RemoteException e) {
							DebugLog.e(e);
						}
					}
				}, Context.BIND_AUTO_CREATE, true);
	}

	static String applyServer(String url) {
		String server = System.getProperty("reader.server");
		int scheme = url.indexOf("://");
		if (TextUtils.isEmpty(server) || scheme < 0) {
			return url;
		}
		int path = url.indexOf('/', scheme + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}

	/** Opens a GET (post null) or a form POST; fails unless the answer is 2xx. */
	public static HttpURLConnection connect(String url, byte[] post, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(applyServer(url)).openConnection();
		// Zero or negative means the 15 000 ms default, for both connect and read.
		conn.setConnectTimeout(timeout > 0 ? timeout : DEFAULT_TIMEOUT);
		conn.setReadTimeout(timeout > 0 ? timeout : DEFAULT_TIMEOUT);
		if (post != null) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(post);
			out.close();
		}
		// Sends the request and waits for the status; a 304 gives 3 and is thrown. The connection
		// is closed before throwing because no caller ever receives it.
		int code = conn.getResponseCode();
		if (code / 100 != 2) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " " + url);
		}
		return conn;
	}

	public static byte[] request(String url, byte[] post, int timeout) throws IOException {
		HttpURLConnection conn = connect(url, post, timeout);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Reads until the stream ends; the finally releases the connection even when reading
			// throws.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
