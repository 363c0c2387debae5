/*
 * Hosts one web view that loads a URL from the launching intent, gives the page a JavaScript
 * bridge for payment and sharing, and manages back navigation and session refresh. onCreate reads
 * the URL, or the last URL saved before a restore, and builds the payment and share helpers. It
 * then calls initView, which configures the web view and loads the page. The web client listener
 * drives the loading, title and error overlays. mCurrentFirstUrl marks the root page, where back
 * navigation exits instead of stepping back. onPause records the session id so onResume can spot a
 * change, resync the session and reload.
 */
package com.cloud.reader.zone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.base.log.DebugLog;
import com.cloud.base.util.storage.AppStorage;
import com.cloud.reader.BaseActivity;
import com.cloud.reader.common.UrlBuilder;
import com.cloud.reader.common.view.SuperWebViewClient;
import com.cloud.reader.common.view.WebGroup;
import com.cloud.reader.util.ActionUtils;
import com.cloud.reader.zone.account.LoginHelper;
import com.cloud.reader.zone.account.session.SessionStore;
import com.cloud.reader.zone.js.PayAccessor;
import com.iyunyue.reader.R;
import com.v7lin.android.env.webkit.CompatWebViewHelper;
import com.v7lin.android.env.webkit.CompatWebViewSettings;
import com.obnoren.event.BroadcastUtil;
import com.obnoren.pay.googleiab.GoogleIabHelper;
import com.obnoren.pay.wechat.WeChatPayHelper;
import com.obnoren.sns.WechatShareManager;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShowInfoBrowserActivity extends BaseActivity {

	@Override
	public BaseActivity.ActivityType getActivityType() {
		return BaseActivity.ActivityType.info_browser;
	}

	public static final String CODE_LAST_URL = "last_url";
	/**
	 * Duration in milliseconds passed to smoothScrollTo when the title is tapped.
	 */
	private static final int TIME_SCROLLER = 1000;
	public final static String GOTO_RECHARGE = "goto_recharge";
	private String url;
	private WebGroup.GroupWebView mCenterWebView;
	private String mCurSessionId = null;
	/**
	 * Root of the page history: when the shown URL equals it, back exits the activity.
	 * updateSessionId and setCurrentFirstUrl replace it.
	 */
	private String mCurrentFirstUrl = "";
	/**
	 * Set by onNewIntent so the next onResume resyncs even if the session id is unchanged;
	 * onResume clears it.
	 */
	private boolean newIntent = false;
	/**
	 * When true, finish sends the user-message broadcast before closing.
	 */
	private boolean mGotoRecharge = false;
	private WeChatPayHelper mWeChatPayHelper;
	private GoogleIabHelper mGoogleIabHelper;
	private WechatShareManager mWechatShareManager;

	private GoogleIabHelper.GoogleIabCallback mGoogleIabNotify = new GoogleIabHelper.GoogleIabCallback() {
		@Override
		public String buildOrderUrl(String productId, String amount, String orderNumber, String payload) {
			String destUrl = "https://pay.reader.example/google/Handlers/HtmlHandler.ashx?action=getgooglepay";
			destUrl = UrlBuilder.appendParam(destUrl, "productid", productId);
			destUrl = UrlBuilder.appendParam(destUrl, "amount", amount);
			// The sign is the MD5 hex of the pay sign key, productId, amount and payload joined in
			// that order; payload enters the sign but is not itself appended as a parameter.
			String md5 = LoginHelper.getPaySignKey() + productId + amount + payload;
			destUrl = UrlBuilder.appendParam(destUrl, "sign", DigestUtils.md5Hex(md5));
			destUrl = UrlBuilder.appendParam(destUrl, "ordernumber", orderNumber);
			return UrlBuilder.appendCommonParams(destUrl);
		}

		@Override
		public Map<String, String> getPurchaseParams(String orderId, String packageName, String productId, String token) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("orderId", orderId);//订单号
			map.put("packageName", packageName);//包名称
			map.put("productId", productId);//产品ID
			map.put("purchaseToken", token);//商品token
			return map;
		}
	};

	private SuperWebViewClient.WebClientListener webClientListener = new SuperWebViewClient.WebClientListener() {
		@Override
		public void onPageRefresh() {
		}

		@Override
		public boolean shouldOverrideUrlLoading(String url) {
			return false;
		}

		@Override
		public void onPageFinished() {
			// Callbacks can arrive after onDestroy has cleared the view, so the null check keeps
			// them from touching it.
			if (mCenterWebView == null) return;
			hideWait();
			// initView blocks network images until a page finishes, and this unblocks them once
			// the text has loaded.
			mCenterWebView.getSettings().setBlockNetworkImage(false);
			showTitle();
			hideError();
		}

		@Override
		public void onPageStarted() {
			DebugLog.debug("Current Url : " + mCenterWebView.getUrl());
			showWait();
		}

		@Override
		public void onReceivedError() {
			hideWait();
			showError();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_layout);
		// A restored activity resumes at the URL saved by onSaveInstanceState, not the intent's
		// original URL.
		if (savedInstanceState != null) {
			url = savedInstanceState.getString(CODE_LAST_URL);
		} else {
			url = getIntent().getStringExtra("code_visit_url");
		}
		// The first loaded URL becomes the root for back navigation.
		mCurrentFirstUrl = url;
		mGotoRecharge = getIntent().getBooleanExtra(GOTO_RECHARGE, false);

		String wxId = "WECHAT_APP_ID";
		mWeChatPayHelper = WeChatPayHelper.getInstance(this, wxId);
		// The helpers must exist before initView, which hands them to PayAccessor.
		mGoogleIabHelper = new GoogleIabHelper(this, mGoogleIabNotify);
		mWechatShareManager = WechatShareManager.getInstance(this, wxId);
		initView();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) showBackWizard();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the page actually shown, falling back to the starting url once the view is gone.
		outState.putString(CODE_LAST_URL, mCenterWebView != null ? mCenterWebView.getUrl() : url);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CompatWebViewHelper.onPause(mCenterWebView);
		// Snapshot compared by needReload when the activity returns to the foreground.
		mCurSessionId = ActionUtils.getSessionId();
	}

	@Override
	protected void onResume() {
		CompatWebViewHelper.onResume(mCenterWebView);
		super.onResume();
		// For example, if the user logs in elsewhere, the session id differs from the snapshot, so
		// the current page's session is synced and the page reloaded.
		if (needReload() && mCenterWebView != null) {
			newIntent = false;
			String currentUrl = mCenterWebView.getUrl();
			if (!TextUtils.isEmpty(currentUrl)) {
				updateSessionId(currentUrl);
			} else {
				// With no URL loaded yet there is nothing to sync, so the view just reloads.
				mCenterWebView.reload();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (mCenterWebView != null) {
			// Detaching the client first keeps late page callbacks from reaching the listener
			// during teardown.
			mCenterWebView.setWebViewClient(null);
			mCenterWebView.stopLoading();
			mCenterWebView.getWebGroup().destroy();
			mCenterWebView = null;
		}
		if (mWeChatPayHelper != null)
			mWeChatPayHelper.release();
		if (mGoogleIabHelper != null)
			mGoogleIabHelper.release();
		if (mWechatShareManager != null)
			mWechatShareManager.release();
		super.onDestroy();
	}

	private AsyncTask<String, Integer, Boolean> task;

	private void updateSessionId(final String sessionUrl) {
		// Only one sync runs at a time; cancelling the older task stops its onPostExecute from
		// loading a stale page as well.
		if (task != null && !task.isCancelled())
			task.cancel(true);
		task = new AsyncTask<String, Integer, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showWait();
			}

			@Override
			protected Boolean doInBackground(String... params) {
				if (params != null && params.length > 0 && !TextUtils.isEmpty(params[0])) {
					// Runs off the main thread; the result is always true, so a failed sync still
					// leads to a reload.
					SessionStore.syncSession(UrlBuilder.appendCommonParams(params[0]));
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				hideWait();
				if (mCenterWebView != null) {
					// Away from the root with history behind it, the page reloads in place;
					// otherwise the session URL, with common params appended, becomes the new root
					// and is loaded.
					if (mCurrentFirstUrl != null && !mCurrentFirstUrl.equals(sessionUrl) && !isRootErrorUrl(sessionUrl) && mCenterWebView.canGoBack()) {
						mCenterWebView.reload();
					} else {
						mCurrentFirstUrl = UrlBuilder.appendCommonParams(sessionUrl);
						mCenterWebView.loadUrl(mCurrentFirstUrl);
					}
				}
			}
		};
		task.execute(sessionUrl);
	}

	private boolean needReload() {
		boolean needUpdate = false;
		// An empty snapshot, as before the first pause, never counts as a change, so only
		// newIntent can then trigger a reload.
		if (!TextUtils.isEmpty(mCurSessionId)) {
			needUpdate = !mCurSessionId.equals(ActionUtils.getSessionId());
		}
		return needUpdate || newIntent;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A new intent with a URL loads it at once in the existing view; without one, a session
		// change schedules a resync for onResume.
		String visitUrl = getIntent().getStringExtra("code_visit_url");
		if (!TextUtils.isEmpty(visitUrl)) {
			if (mCenterWebView != null)
				mCenterWebView.loadUrl(visitUrl);
		} else {
			if (needReload()) {
				// Refreshing the snapshot stops the same change from being detected again;
				// newIntent alone carries the request forward.
				mCurSessionId = ActionUtils.getSessionId();
				newIntent = true;
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		WebGroup webGroup = (WebGroup) findViewById(R.id.shop_webview);
		mCenterWebView = webGroup.getWebView();
		final CompatWebViewSettings settings = CompatWebViewSettings.get(mCenterWebView);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setAppCachePath(AppStorage.getStorageRoot() + File.separator + "temp");
		settings.setBlockNetworkImage(true);
		final SimpleWebClient webClient = new SimpleWebClient(this);
		webClient.setWebClientListener(webClientListener);
		mCenterWebView.setWebViewClient(webClient);
		mCenterWebView.setWebChromeClient(new AlertWebChromeClient());
		mCenterWebView.setFocusable(true);
		mCenterWebView.requestFocus();
		// Page scripts reach the payment, purchase and share helpers through the
		// PayAccessor.JS_NAME global.
		mCenterWebView.addJavascriptInterface(new PayAccessor(this, mCenterWebView, mWeChatPayHelper, mGoogleIabHelper, mWechatShareManager),
				PayAccessor.JS_NAME);
		// Cookie handling is chosen from the starting URL only, before the first load.
		int cookieMode = ActionUtils.getCookieMode(url);
		ActionUtils.applyCookieMode(mCenterWebView, cookieMode);
		try {
			if (url != null) mCenterWebView.loadUrl(url);
		} catch (Exception e) {
			// If loading throws, the view is hidden instead of crashing the activity.
			mCenterWebView.setVisibility(View.GONE);
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(mOnNavigationClickListener);
		findViewById(R.id.title).setOnClickListener(onClickListener);
		findViewById(R.id.close).setOnClickListener(onClickListener);
	}

	private void showTitle() {
		if (mCenterWebView != null) {
			String cTitle = mCenterWebView.getTitle();
			// While the error overlay is shown its title wins; an empty title leaves the previous
			// text in place.
			if (isError()) cTitle = getString(R.string.error_title);
			if (!TextUtils.isEmpty(cTitle))
				((TextView) findViewById(R.id.title)).setText(cTitle);
		}
	}

	/** 面包屑事件 */
	private View.OnClickListener mOnNavigationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			execGoBack();
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any tap clears the loading overlay first.
			hideWait();
			switch (v.getId()) {
				case R.id.close:
					ActionUtils.onExitWebView(mCenterWebView);
					if (goBackHandler != null)
						goBackHandler.sendEmptyMessageDelayed(0, 200);
					break;
				case R.id.title:
					if (mCenterWebView != null) {
						mCenterWebView.smoothScrollTo(0, 0, TIME_SCROLLER);
					}
					break;
			}
		}
	};

	private Handler goBackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finish();
		}
	};

	private void execGoBack() {
		if (mCenterWebView == null)
			return;
		String curUrl = mCenterWebView.getUrl();
		boolean isAlipayBuyResultUrl = false;
		// The payment result page always exits instead of stepping back.
		if (curUrl != null && curUrl.startsWith("http://d.alipay.com/i/index.htm?from=mobileweb")) {
			isAlipayBuyResultUrl = true;
		}
		// Steps back only when off the root, not on an error page directly above the root, and
		// with history to return to; in every other case the activity closes.
		if (mCurrentFirstUrl != null && !mCurrentFirstUrl.equals(curUrl) && !isRootErrorUrl(curUrl)
				&& mCenterWebView.canGoBack() && !isAlipayBuyResultUrl) {
			if (isErrorUrl(curUrl)) {
				// An error page sits above the entry that failed, so going back two skips both:
				// history root, A, error lands on root.
				mCenterWebView.goBackOrForward(-2);
			} else {
				mCenterWebView.goBack();
			}
		} else {
			ActionUtils.onExitWebView(mCenterWebView);
			finish();
		}
	}

	/**
	 * An error page counts as a root error when history has at most two entries, or when the entry
	 * just below it is mCurrentFirstUrl; for example, history root, error has size 2 and returns
	 * true.
	 */
	private boolean isRootErrorUrl(String urlTemp) {
		if (isErrorUrl(urlTemp)) {
			WebBackForwardList webBackList = mCenterWebView
					.copyBackForwardList();
			if (webBackList.getSize() <= 2)
				return true;
			String url = null;
			if (webBackList != null && webBackList.getSize() > 1) {
				url = webBackList.getItemAtIndex(webBackList.getSize() - 2)
						.getUrl();
			}
			if (TextUtils.equals(mCurrentFirstUrl, url)) {
				return true;
			}
		}
		return false;
	}

	public class AlertWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Alerts become short toasts and are confirmed at once, so the page script continues
			// without a dialog.
			Toast.makeText(ShowInfoBrowserActivity.this, message, Toast.LENGTH_SHORT).show();
			result.confirm();
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through execGoBack like the toolbar navigation; the delete key is swallowed so
		// it never reaches the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			execGoBack();
		} else if (KeyEvent.KEYCODE_DEL == keyCode) {
			// the delete key is consumed without action
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void finish() {
		if (mGotoRecharge)
			BroadcastUtil.sendBroadcast(this, "ACTION_CHANGE_USER_MESSAGE", null, true);
		super.finish();
	}

	@Override
	public boolean isNeedExcuteFlingExit() {
		if (mCenterWebView == null || mCenterWebView.getUrl() == null) return true;
		// Fling-to-exit stays enabled unless the URL contains multouch=0; with no view or no URL
		// it is enabled.
		return mCenterWebView.getUrl().indexOf("multouch=0") == -1;
	}

	private boolean isRefresh() {
		// Lets showWait skip the loading overlay while the WebGroup reports a refresh in progress.
		WebGroup groupWebView = (WebGroup) findViewById(R.id.shop_webview);
		return groupWebView != null ? groupWebView.isRefreshing() : false;
	}

	private boolean isErrorUrl(String url) {
		// Only the bundled connection-error asset counts as an error URL; null or empty never
		// does.
		return !TextUtils.isEmpty(url) && url.startsWith("file:///android_asset/NetConnectError.htm");
	}

	private void showWait() {
		if (!isRefresh() && mCenterWebView != null) {
			mCenterWebView.getWebGroup().showLoading();
		}
	}

	private void hideWait() {
		if (mCenterWebView != null) {
			mCenterWebView.getWebGroup().hideLoading();
		}
	}

	private void showError() {
		if (mCenterWebView != null) {
			mCenterWebView.getWebGroup().showErrorView();
		}
	}

	private void hideError() {
		if (mCenterWebView != null) {
			mCenterWebView.getWebGroup().hideErrorView();
		}
	}

	private boolean isError() {
		return mCenterWebView != null ? mCenterWebView.getWebGroup().isErrorShown() : false;
	}

	public void setCurrentFirstUrl(String currentFirstUrl) {
		// Replaces the root that execGoBack and updateSessionId compare against.
		this.mCurrentFirstUrl = currentFirstUrl;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Google IAB helper gets the result first; the share manager is consulted only when
		// that helper is absent or does not handle it.
		if ((mGoogleIabHelper == null || !mGoogleIabHelper.handleActivityResult(requestCode, resultCode, data))
				&& mWechatShareManager != null && mWechatShareManager.handleActivityResult(requestCode, resultCode, data)) {
		}
	}
}
