/*
 * Drives the reply and reward screens against the stub server. Each screen opens with a service
 * URL, a chapter title and a broadcast action, and a local receiver counts the broadcasts of that
 * action. Tests type into fields, click send, then wait for the screen to finish or for a toast.
 * They then check what the server recorded, its coin balance, the latest toast and the broadcast
 * count. The reward cases expect the stub to report a balance of 1000 and a minimum of 50, and to
 * refuse book 2.
 */
package com.cloud.reader.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.reader.ServerTest;
import com.iyunyue.reader.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ReplyRewardTest extends ServerTest {
	/**
	 * A one-element array, so the anonymous receiver can increment it; it counts the broadcasts
	 * during this test.
	 */
	private final int[] events = new int[1];

	/**
	 * Registers a new counting receiver, then builds the screen with its URL, title and broadcast
	 * action, and runs it through setup (create, start, resume).
	 */
	private <T extends Activity> T open(Class<T> screen, String url) {
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				events[0]++;
			}
		}, new IntentFilter("EVT_COMMENT"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ndAction_url", url)
				.putExtra("pyh_title", "第一章").putExtra("event_action_comment", "EVT_COMMENT");
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Idling the looper runs the click's main-thread work, but network answers still need waitFor.
	 */
	private static void send(Activity screen) {
		screen.findViewById(R.id.send).performClick();
		ShadowLooper.idleMainLooper();
	}

	private ReplyCommentActivity reply() {
		return open(ReplyCommentActivity.class, "https://reader.example/service/comment.ashx?bookid=1");
	}

	@Test
	public void replyPostsTextAndTitleThenCloses() throws Exception {
		ReplyCommentActivity screen = reply();
		// Send starts disabled and is enabled only once text is typed.
		assertFalse(screen.findViewById(R.id.send).isEnabled());
		type(screen, R.id.editText_content, "写得真好 & 期待更新");
		assertTrue(screen.findViewById(R.id.send).isEnabled());
		send(screen);
		// Finishing shows that the post succeeded; the test then checks that the server stored the
		// exact text, ampersand included, and the title, that one broadcast was sent and that the
		// result is RESULT_OK.
		waitFor(screen::isFinishing);
		assertEquals("写得真好 & 期待更新", server.comments.get(0).get("content"));
		assertEquals("第一章", server.comments.get(0).get("title"));
		assertEquals(screen.getString(R.string.reply_successed), ShadowToast.getTextOfLatestToast());
		assertEquals(1, events[0]);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void replyRefusesBlankLongAndServerFailuresAndAsksBeforeLeaving() throws Exception {
		ReplyCommentActivity screen = reply();
		// Spaces only are refused by the screen with its empty-content toast, without a request.
		type(screen, R.id.editText_content, "   ");
		send(screen);
		assertEquals(screen.getString(R.string.reply_comment_content_empty), ShadowToast.getTextOfLatestToast());
		// 5001 characters get the too-long toast.
		char[] tooLong = new char[5001];
		Arrays.fill(tooLong, '字');
		type(screen, R.id.editText_content, new String(tooLong));
		send(screen);
		assertEquals(screen.getString(R.string.reply_comment_content_max_hint), ShadowToast.getTextOfLatestToast());

		// An ideographic space gets past the screen's checks and reaches the server, whose refusal
		// arrives as a toast; nothing is stored.
		type(screen, R.id.editText_content, "\u3000");
		send(screen);
		waitFor(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.comments.isEmpty());

		// Back with text still typed asks for confirmation in a dialog and leaves the screen open.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(screen.getString(R.string.reply_content_back),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(screen.isFinishing());
	}

	private ReWardActivity reward(int book) throws Exception {
		ReWardActivity screen = open(ReWardActivity.class, "https://reader.example/service/reward.ashx?bookid=" + book);
		// The reward panel becomes visible only after the load has been shown, so tests start from
		// a filled screen.
		waitFor(() -> screen.findViewById(R.id.panel_reward_scroll).getVisibility() == View.VISIBLE);
		return screen;
	}

	@Test
	public void rewardShowsGridAndPostsThePreselectedItem() throws Exception {
		ReWardActivity screen = reward(1);
		assertEquals("1000", ((TextView) screen.findViewById(R.id.tv_balance)).getText().toString());
		LinearLayout rows = (LinearLayout) screen.findViewById(R.id.container);
		assertEquals(2, rows.getChildCount());
		// Measuring and laying out the rows at 320 px gives the children real widths to compare.
		rows.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		rows.layout(0, 0, 320, rows.getMeasuredHeight());
		for (int i = 0; i < 2; i++) {
			LinearLayout row = (LinearLayout) rows.getChildAt(i);
			// Only the children at even positions are checked, and each must be wider than a
			// quarter of its row.
			for (int j = 0; j < row.getChildCount(); j += 2) {
				assertTrue(row.getChildAt(j).getWidth() > row.getWidth() / 4);
			}
		}
		// With the stub's default grid, the third child of the second row is preselected and shows
		// 500.
		View preselected = ((LinearLayout) rows.getChildAt(1)).getChildAt(2);
		assertTrue(preselected.isSelected());
		assertEquals("500", ((TextView) preselected.findViewById(R.id.text)).getText().toString());
		send(screen);
		waitFor(screen::isFinishing);
		// The coin goes to the server as text, and the server balance drops from 1000 to 500.
		assertEquals("500", server.rewards.get(0).get("coin"));
		assertEquals("打赏500书币", server.rewards.get(0).get("content"));
		assertEquals(500, server.coins);
		assertEquals("打赏成功，感谢支持", ShadowToast.getTextOfLatestToast());
		assertEquals(1, events[0]);
	}

	@Test
	public void rewardRefusesSmallAmountsAndShortBalance() throws Exception {
		ReWardActivity screen = reward(1);
		// 30 is below the minimum of 50 and gets the minimum hint, while 0 gets a separate hint;
		// neither waits for an answer.
		type(screen, R.id.reward_coin, "30");
		send(screen);
		assertEquals(screen.getString(R.string.reward_min_hint, 50), ShadowToast.getTextOfLatestToast());
		type(screen, R.id.reward_coin, "0");
		send(screen);
		assertEquals(screen.getString(R.string.reward_coin_hint), ShadowToast.getTextOfLatestToast());
		// 5000 exceeds the balance of 1000. The refusal arrives as a toast after waiting, the
		// screen stays open and the balance is unchanged.
		type(screen, R.id.reward_coin, "5000");
		type(screen, R.id.editText_content, "加油");
		send(screen);
		waitFor(() -> "书币余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		assertEquals(1000, server.coins);
	}

	@Test
	public void rewardShowsARemainderRowAndPostsWithAnEmptyFocusedComment() throws Exception {
		// With five grid items there are still two rows. The first child of the second row is
		// preselected, and the post carries its amount of 300.
		server.rewardGrid = new int[] {50, 100, 200, 300, 500};
		ReWardActivity screen = reward(1);
		LinearLayout rows = (LinearLayout) screen.findViewById(R.id.container);
		assertEquals(2, rows.getChildCount());
		View preselected = ((LinearLayout) rows.getChildAt(1)).getChildAt(0);
		assertTrue(preselected.isSelected());
		assertEquals(View.VISIBLE, ((LinearLayout) rows.getChildAt(1)).getChildAt(2).getVisibility());
		// Focusing the empty comment field shows that an empty, focused comment does not stop the
		// post.
		assertTrue(screen.findViewById(R.id.editText_content).requestFocus());
		send(screen);
		waitFor(screen::isFinishing);
		assertEquals("300", server.rewards.get(0).get("coin"));
	}

	@Test
	public void rewardRefusedByTheServerStopsWaiting() throws Exception {
		// The server refuses book 2. After its toast, the screen must stop waiting, and the
		// balance is unchanged.
		ReWardActivity screen = reward(2);
		send(screen);
		waitFor(() -> "书籍不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isWaiting());
		assertEquals(1000, server.coins);
	}

	@Test
	public void rewardClosesWhenLoadFails() throws Exception {
		// Points the address at a closed local port so the load fails and the screen closes;
		// stopServer still clears the property.
		System.setProperty("reader.server", "http://127.0.0.1:1");
		ReWardActivity screen = open(ReWardActivity.class, "https://reader.example/service/reward.ashx");
		waitFor(screen::isFinishing);
	}
}
