/*
 * Tests ndaction links against a bare WebView that is never shown, and reads its loads from the
 * shadow. run() takes a link down the same path a page's link takes, then idles the main looper so
 * that toasts, dialogs and loads posted by the action have happened before the asserts. Tests put
 * a body into server.notices to choose what a dynamic link's URL answers.
 */
package com.cloud.reader.zone.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.cloud.reader.ServerTest;
import com.cloud.reader.zone.account.ChangeAccountActivity;
import com.iyunyue.reader.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ActionsTest extends ServerTest {
	private Activity activity;
	private WebView webView;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(Activity.class);
		webView = new WebView(activity);
	}

	/** As a page's link reaches an action: parsed, created, attached, handled with the web view. */
	private int run(String link) {
		ActionParams params = ActionParams.parse(link, "ndaction:");
		NdAction action = NdAction.create(activity, params.getType());
		action.attach(activity);
		int result = action.handle(webView, params, false);
		ShadowLooper.idleMainLooper();
		return result;
	}

	@Test
	public void goLoadsNetworkUrlsAndRefusesOthers() {
		run("ndaction:go(https://pages.example/a.html)");
		assertEquals("https://pages.example/a.html", shadowOf(webView).getLastLoadedUrl());
		// A URL with no scheme is refused with a toast, and the previous page stays loaded.
		run("ndaction:go(pages.example/b)");
		assertEquals(activity.getString(R.string.url_wrong), ShadowToast.getTextOfLatestToast());
		assertEquals("https://pages.example/a.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void dynamicShowsMessageThenRunsActionOnConfirm() {
		// The text after msg: and before $$ becomes the dialog message; the action after $$ runs
		// only on confirm.
		server.notices.put("/notice/1", "msg:新书上架$$ndaction:go(https://pages.example/new.html)");
		// 0 comes back before the user confirms, so nothing is loaded yet.
		assertEquals(0, run("ndaction:dynamic(https://reader.example/notice/1)"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新书上架", shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(webView).getLastLoadedUrl());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("https://pages.example/new.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void dynamicRunsBareActionAndFailsOnEmptyAnswer() {
		server.notices.put("/notice/2", "ndaction:go(https://pages.example/bare.html)");
		assertEquals(0, run("ndaction:dynamic(https://reader.example/notice/2)"));
		// A body with no msg: part runs its action at once, without a dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("https://pages.example/bare.html", shadowOf(webView).getLastLoadedUrl());
		// A notice path with no body gives -1.
		assertEquals(-1, run("ndaction:dynamic(https://reader.example/notice/none)"));
	}

	@Test
	public void loginSignsInThenOpensAccountScreen() throws Exception {
		NdActionHandler.getInstance(activity).handleAction("ndaction:login()", false);
		// Sign-in runs asynchronously, so the test waits for the account screen to start.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChangeAccountActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(activity.getString(R.string.login_successed), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.sessions);
	}

	@Test
	public void parseNeedsPrefixAndTypeAndDecodesPairs() {
		assertNull(ActionParams.parse("go(https://a.example/)", "ndaction:"));
		assertNull(ActionParams.parse("ndaction:(https://a.example/)", "ndaction:"));
		ActionParams p = ActionParams.parse("ndaction:download(https://a.example/f?x=1)?book_id=7&alt_url=https%3A%2F%2Fb.example%2Ff", "ndaction:");
		assertEquals("download", p.getType());
		assertEquals("https://a.example/f?x=1", p.getUrl());
		assertEquals("7", p.get("book_id"));
		assertEquals("https://b.example/f", p.getAltUrl());
		assertTrue(NdActionHandler.getInstance(activity).handleAction("ndaction:unknown(x)", false) < 0);
	}
}
