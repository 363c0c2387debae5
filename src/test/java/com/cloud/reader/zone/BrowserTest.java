/*
 * Tests ShowInfoBrowserActivity on Robolectric's shadow web view, where no page really loads: the
 * tests fire the shadow's WebViewClient and WebChromeClient callbacks by hand and read back the
 * last URL the view was told to load. open() starts the screen on HOME, optionally with the
 * recharge flag, and keeps the inner WebView and its shadow for the other helpers. bridge()
 * fetches the JavaScript object registered under PayAccessor.JS_NAME and calls it as a page would.
 * Payment answers come from PayTask.setTestStatus for Alipay, from a WXPayEntryActivity started
 * with an errCode for WeChat, and from a fed activity result for Google Play.
 */
package com.cloud.reader.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.vending.billing.Billing;
import com.cloud.reader.ServerTest;
import com.cloud.reader.common.view.WebGroup;
import com.cloud.reader.zone.js.PayAccessor;
import com.iyunyue.reader.wxapi.WXPayEntryActivity;
import com.iyunyue.reader.R;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.security.KeyPairGenerator;
import java.util.Map;

public class BrowserTest extends ServerTest {
	private static final String HOME = "https://pages.example/home";
	private ShowInfoBrowserActivity activity;
	private WebView webView;
	private ShadowWebView web;

	private void open(boolean recharge) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowInfoBrowserActivity.class)
				.putExtra("code_visit_url", HOME).putExtra(ShowInfoBrowserActivity.GOTO_RECHARGE, recharge);
		activity = Robolectric.buildActivity(ShowInfoBrowserActivity.class, intent).setup().get();
		webView = ((WebGroup) activity.findViewById(R.id.shop_webview)).getWebView();
		web = shadowOf(webView);
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void loadsPageShowsTitleErrorAndAlerts() {
		open(false);
		assertEquals(HOME, web.getLastLoadedUrl());
		// Page finishes are fired by hand; after one, the title mirrors the web view's own title.
		web.getWebViewClient().onPageFinished(webView, HOME);
		assertEquals(webView.getTitle(), title());
		// -2 is WebViewClient.ERROR_HOST_LOOKUP; after an error, the next finish shows error_title
		// instead of the page title.
		web.getWebViewClient().onReceivedError(webView, -2, "offline", HOME);
		web.getWebViewClient().onPageFinished(webView, HOME);
		assertEquals(activity.getString(R.string.error_title), title());

		final boolean[] confirmed = new boolean[1];
		// The receiver runs once the activity completes the result (confirm and cancel both call
		// it), so the page is not left waiting on the alert.
		web.getWebChromeClient().onJsAlert(webView, HOME, "来自网页", new JsResult(r -> confirmed[0] = true));
		assertEquals("来自网页", ShadowToast.getTextOfLatestToast());
		assertTrue(confirmed[0]);
	}

	@Test
	public void backGoesBackThenClosesAtFirstPage() {
		open(false);
		// The shadow keeps only the history pushed here. With two entries the first back goes
		// back; with one left, the second back closes the screen.
		web.pushEntryToHistory(HOME);
		webView.loadUrl("https://pages.example/second");
		web.pushEntryToHistory("https://pages.example/second");
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closeClosesAndRechargeTellsTheUserDataChanged() {
		final int[] received = new int[1];
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received[0]++;
			}
		}, new IntentFilter("ACTION_CHANGE_USER_MESSAGE"));
		open(true);
		activity.findViewById(R.id.close).performClick();
		// Runs main-thread work delayed up to 300 ms, so the close and its broadcast have happened
		// before the checks.
		ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(activity.isFinishing());
		// Exactly one user-changed broadcast is sent, because the screen was opened for recharge.
		assertEquals(1, received[0]);
	}

	private PayAccessor bridge() {
		return (PayAccessor) web.getJavascriptInterface(PayAccessor.JS_NAME);
	}

	/**
	 * Adds the package to the shadow package manager; for com.tencent.mm this also makes
	 * WXAPIFactory's isWXAppInstalled return true.
	 */
	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void bridgeToastsAndChecksApps() {
		open(false);
		bridge().scToast("你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		assertFalse(bridge().checkAlipayAccountIfExist());
		assertFalse(bridge().checkWechatIfExist());
		install("com.eg.android.AlipayGphone");
		install("com.tencent.mm");
		assertTrue(bridge().checkAlipayAccountIfExist());
		assertTrue(bridge().checkWechatIfExist());
	}

	@Test
	public void alipayLoadsFailUrlUnpaidAndSuccessUrlWhenPaid() throws Exception {
		open(false);
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		// A freshly generated RSA key, PKCS#8-encoded as Java encodes private keys, in Base64
		// without line breaks, so rsa_private holds a well-formed key.
		String key = Base64.encodeToString(gen.generateKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP);
		JSONObject order = new JSONObject().put("order_info", "partner=\"1\"&total_fee=\"6\"").put("rsa_private", key)
				.put("return_suc_url", "https://pages.example/ok").put("return_fail_url", "https://pages.example/fail");
		bridge().payByAlipay(order.toString());
		// PayTask answers 4000 unless told otherwise, so the unpaid path loads the fail URL.
		assertEquals("https://pages.example/fail", web.getLastLoadedUrl());
		try {
			PayTask.setTestStatus("9000");
			bridge().payByAlipay(order.toString());
		} finally {
			// The status is static, so it is reset even on failure, which keeps other tests
			// unpaid.
			PayTask.setTestStatus(null);
		}
		assertEquals("https://pages.example/ok", web.getLastLoadedUrl());
		// Success also clears the history, so back cannot return to the pages before payment.
		assertTrue(web.wasClearHistoryCalled());
		order.remove("order_info");
		order.put("return_fail_url", "https://pages.example/fail2");
		// PayTask is unpaid again, so a payment that ran would load fail2; the last URL stays at
		// ok, which shows that without order_info no payment ran.
		bridge().payByAlipay(order.toString());
		assertEquals("https://pages.example/ok", web.getLastLoadedUrl());
	}

	@Test
	public void wechatPayFailsUnpaidAndShareHandsPageToWechat() throws Exception {
		open(false);
		bridge().payByWechat(new JSONObject().put("prepayId", "p1").put("return_fail_url", "https://pages.example/wxfail").toString());
		// WeChat is not installed yet, so the order fails at once.
		assertEquals("https://pages.example/wxfail", web.getLastLoadedUrl());

		install("com.tencent.mm");
		bridge().shareAppMessageToWechat(new JSONObject().put("type", 1).put("title", "好书").put("content", "快来读")
				.put("url", "https://pages.example/book/1").toString());
		shadowOf(activity.getApplication()).getNextStartedActivity();
		Intent sent = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals("好书", sent.getStringExtra("title"));
		assertEquals("快来读", sent.getStringExtra("description"));
		// Only the prefix is checked, because the shared link is the page URL with a query
		// appended.
		assertTrue(sent.getStringExtra("webpageUrl").startsWith("https://pages.example/book/1?"));
	}

	/**
	 * Starts the pay entry screen as WeChat would, with errCode where WXAPIFactory's handleIntent
	 * reads it; idling lets the answer reach the page before the caller checks.
	 */
	private WXPayEntryActivity answer(int errCode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtra("errCode", errCode);
		WXPayEntryActivity screen = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	@Test
	public void wechatPayAnswerReachesThePage() throws Exception {
		open(false);
		install("com.tencent.mm");
		String order = new JSONObject().put("prepayId", "p1").put("return_suc_url", "https://pages.example/wxok")
				.put("return_fail_url", "https://pages.example/wxfail").toString();
		bridge().payByWechat(order);
		assertEquals("p1", shadowOf(activity.getApplication()).getNextStartedActivity().getStringExtra("prepayId"));
		assertEquals(HOME, web.getLastLoadedUrl());
		assertTrue(answer(0).isFinishing());
		assertEquals("https://pages.example/wxok", web.getLastLoadedUrl());
		bridge().payByWechat(order);
		// -2 is WeChat's user-cancel code, and it sends the page to the fail URL.
		answer(-2);
		assertEquals("https://pages.example/wxfail", web.getLastLoadedUrl());
	}

	@Test
	public void googlePayFailsUnpaidAndPostsThePurchaseToTheOrderUrl() throws Exception {
		open(false);
		String pay = new JSONObject().put("product_id", "coins_600").put("fee", "6").put("orderNumber", "N42")
				.put("successUrl", "https://pages.example/gok").put("failUrl", "https://pages.example/gfail").toString();
		ShadowActivity shadow = shadowOf(activity);
		bridge().payByGooglepay(pay);
		// A cancelled purchase comes back with no data and loads the fail URL.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("https://pages.example/gfail", web.getLastLoadedUrl());

		bridge().payByGooglepay(pay);
		Intent buy = shadow.getNextStartedActivityForResult().intent;
		// The purchase JSON is built from the buy intent's own extras, so the product and payload
		// match the request.
		shadow.receiveResult(buy, Activity.RESULT_OK, Billing.purchased(buy, "GPA.1", "tok"));
		// The test waits because the success URL loads asynchronously; by then the purchase has
		// reached the server.
		waitFor(() -> "https://pages.example/gok".equals(web.getLastLoadedUrl()));
		Map<String, String> order = server.purchases.get(0);
		// The sign is the MD5 hex of product, fee and order number joined with nothing between
		// them: md5Hex("coins_6006N42").
		assertEquals(DigestUtils.md5Hex("coins_600" + "6" + "N42"), order.get("sign"));
		assertEquals("N42", order.get("ordernumber"));
		assertEquals("GPA.1", order.get("orderId"));
		assertEquals("tok", order.get("purchaseToken"));
	}
}
