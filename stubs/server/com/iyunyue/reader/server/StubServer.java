/*
 * Stand-in for the reader's backend, which can't be had: a small HTTP server (JDK
 * com.sun.net.httpserver) that keeps one user's state in memory and answers the app's requests,
 * computed from that state, as JSON. The app reaches it through the system property
 * reader.server (see NetworkUtil). Used by the tests and the README's start command.
 */
package com.iyunyue.reader.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class StubServer {
	/** Text the dynamic action fetches, by path: "msg:...$$ndaction:..." or "ndaction:...". */
	public final Map<String, String> notices = new ConcurrentHashMap<>();
	/** Bytes served for a download path. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** Google Play orders posted by the app, each with its URL's and body's params. */
	public final List<Map<String, String>> purchases = new ArrayList<>();
	/** Posted rewards and comments, each with its URL's and body's params. */
	public final List<Map<String, String>> rewards = new ArrayList<>();
	public final List<Map<String, String>> comments = new ArrayList<>();
	public int coins = 1000;
	public int[] rewardGrid = {50, 100, 200, 300, 500, 800};
	public int rewardMin = 50;
	public boolean boundPhone = true;
	public String nickName = "云阅书友";
	public int giftCoins = 20;
	public int signBonus = 10;
	public boolean signIn;
	public int noReadCount = 3;
	public int noReadCommentCount = 150;
	public int noReadQACount;
	public int notDoTask = 2;
	public final List<Map<String, Object>> recommendations = new ArrayList<>(List.of(
			obj("id", 1, "type", 1, "title", "本周新书", "href", "https://reader.example/book/1")));
	public final List<Map<String, Object>> chatMessages = new ArrayList<>(List.of(
			obj("from", "书友甲", "content", "这本书太好看了"), obj("from", "书友乙", "content", "求更新")));
	public int sessions;

	private HttpServer http;
	public String base;

	/** Starts on a free port of this machine; base is its address. */
	public static StubServer start() throws IOException {
		StubServer server = new StubServer();
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.http.createContext("/", server::handle);
		server.http.start();
		server.base = "http://127.0.0.1:" + server.http.getAddress().getPort();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] answer;
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			Map<String, String> params = form(ex.getRequestURI().getRawQuery());
			params.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
			Object out;
			synchronized (this) {
				out = route(ex.getRequestMethod(), path.toLowerCase(), params);
			}
			answer = out == null ? null : out instanceof byte[] ? (byte[]) out
					: (out instanceof String ? (String) out : json(out)).getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			answer = null;
		}
		ex.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
		try (OutputStream os = ex.getResponseBody()) {
			if (answer != null) {
				os.write(answer);
			}
		}
	}

	/** A String goes out as it is, byte[] as bytes, anything else as JSON; null is a 404. */
	protected Object route(String method, String path, Map<String, String> p) {
		if (path.equals("/service/guestlogin.ashx")) {
			int n = ++sessions;
			return obj("resultState", 10000, "token", "token" + n, "sessionId", "session" + n,
					"paySignKey", "key" + n, "account", "guest" + n, "boundPhone", boundPhone,
					"boundAccount", false, "hasPassword", false);
		}
		if (path.equals("/google/handlers/htmlhandler.ashx") && "getgooglepay".equals(p.get("action"))) {
			purchases.add(p);
			return obj("resultState", 10000);
		}
		if ("1001".equals(p.get("act"))) {
			return obj("resultState", 10000, "nickName", nickName, "userHeadImgUrl", "https://reader.example/avatar/1.png",
					"userPandaCoin", coins, "userPandaGiftCoin", giftCoins, "signIn", signIn, "noReadCount", noReadCount,
					"noReadCommentCount", noReadCommentCount, "noReadQACount", noReadQACount, "notDoTask", notDoTask,
					"coinUrl", "https://reader.example/pay/coins", "giftHintUrl", "https://reader.example/pay/gifts",
					"extendEntryList", List.of(obj("title", "评论", "data", "https://reader.example/comment/list")));
		} else if ("1019".equals(p.get("act"))) {
			return obj("resultState", 10000, "recommandEntryList", recommendations);
		} else if ("1050".equals(p.get("act"))) {
			return obj("resultState", 10000, "msgList", chatMessages);
		} else if (path.equals("/service/sign.ashx")) {
			if (signIn) {
				return obj("resultState", 10000, "isActionNewStatus", false, "message", "今天已签到");
			}
			signIn = true;
			coins += signBonus;
			return obj("resultState", 10000, "isActionNewStatus", true, "message", "签到成功，获得" + signBonus + "书币");
		} else if (path.equals("/avatar/1.png")) {
			return avatar();
		} else if ("1030".equals(p.get("act"))) {
			List<Object> grids = new ArrayList<>();
			for (int coin : rewardGrid) {
				grids.add(obj("coin", coin, "desc", "打赏" + coin + "书币"));
			}
			return obj("resultState", 10000, "coin", coins, "custom", obj("coin", rewardMin, "desc", "自定义打赏"),
					"grids", grids);
		} else if (path.equals("/service/reward.ashx")) {
			if (!"1".equals(p.get("bookid"))) {
				return obj("resultState", 10001, "errMsg", "书籍不存在");
			}
			int coin = Integer.parseInt(p.get("coin"));
			if (coin > coins) {
				return obj("resultState", 10000, "isActionNewStatus", false, "message", "书币余额不足");
			}
			coins -= coin;
			rewards.add(p);
			return obj("resultState", 10000, "isActionNewStatus", true, "message", "打赏成功，感谢支持");
		} else if (path.equals("/service/comment.ashx")) {
			if (p.get("content") == null || p.get("content").isBlank()) {
				return obj("resultState", 10000, "isActionNewStatus", false, "message", "内容不能为空");
			}
			comments.add(p);
			return obj("resultState", 10000, "isActionNewStatus", true);
		}
		return files.containsKey(path) ? files.get(path) : notices.get(path);
	}

	/** A plain square picture, as PNG. */
	private static byte[] avatar() {
		try {
			BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 32 * 32; i++) {
				image.setRGB(i % 32, i / 32, 0x1E88E5);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	static String json(Object o) {
		if (o == null || o instanceof Number || o instanceof Boolean) {
			return String.valueOf(o);
		} else if (o instanceof Map) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return sb.append('}').toString();
		} else if (o instanceof List) {
			StringBuilder sb = new StringBuilder("[");
			for (Object item : (List<?>) o) {
				sb.append(sb.length() > 1 ? "," : "").append(json(item));
			}
			return sb.append(']').toString();
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : o.toString().toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> map = new LinkedHashMap<>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
