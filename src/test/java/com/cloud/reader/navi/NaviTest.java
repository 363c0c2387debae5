/*
 * Drives MainActivity's menu under Robolectric against the server from ServerTest, and checks what
 * the menu shows and what each entry does. start() sets up the activity, then blocks in waitFor
 * until the user info is visible and the recommendation list has more than one row, so every test
 * begins with the server's data on screen. Tests that want other data set the server's fields
 * before calling start(). opened() takes the next started intent off the shadow's queue, so
 * repeated calls read the starts in order and give null when none remain.
 */
package com.cloud.reader.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.reader.AboutActivity;
import com.cloud.reader.MainActivity;
import com.cloud.reader.ServerTest;
import com.cloud.reader.bookshelf.usergrade.UserCardActivity;
import com.cloud.reader.bookshop.BookChatMsgActivity;
import com.cloud.reader.setting.SettingEx;
import com.cloud.reader.zone.ShowInfoBrowserActivity;
import com.iyunyue.reader.R;
import com.obnoren.event.BroadcastUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NaviTest extends ServerTest {
	private MainActivity main;

	private TextView text(int id) {
		return (TextView) main.findViewById(id);
	}

	/**
	 * Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
	 */
	private boolean shown(int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void start() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// At least two rows are needed, because the recommendation test reads the row at position
		// 1.
		waitFor(() -> shown(R.id.user_info) && ((ListView) main.findViewById(R.id.recommend_list)).getAdapter().getCount() > 1);
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	private Class<?> opened() {
		Intent next = shadowOf(main).getNextStartedActivity();
		// Gives null when nothing was started, Object.class for an implicit intent with no
		// component, and otherwise the named class.
		return next == null ? null : next.getComponent() == null ? Object.class : classOf(next);
	}

	/**
	 * Fails the test with an AssertionError, so callers need not declare the checked exception.
	 */
	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void menuShowsServerDataBadgesAndRedDot() throws Exception {
		start();
		assertEquals("云阅书友", text(R.id.nick_name).getText().toString());
		assertEquals("1000", text(R.id.overage).getText().toString());
		assertEquals("20", text(R.id.gift_coin).getText().toString());
		assertEquals("99+", text(R.id.comment_hint_num).getText().toString());
		assertEquals("3", text(R.id.msg_hint_num).getText().toString());
		assertFalse(shown(R.id.qa_hint_num));
		assertTrue(shown(R.id.sign_hint));
		assertTrue(shown(R.id.red_dot));
		assertTrue(text(R.id.update_ver).getText().toString().endsWith("1.0"));
		// The avatar loads after the rest of the data, so the test waits for it.
		waitFor(() -> ((ImageView) main.findViewById(R.id.main_avatar)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void signEntrySignsInAndItsBadgeGoes() throws Exception {
		start();
		click(R.id.sign_layout);
		waitFor(() -> !shown(R.id.sign_hint));
		assertTrue(server.signIn);
		// The balance starts at 1000, as the first test shows, so 1010 means the sign-in added 10.
		waitFor(() -> "1010".equals(text(R.id.overage).getText().toString()));
	}

	@Test
	public void accountEntryHidesItsBadgeForGood() throws Exception {
		start();
		assertTrue(shown(R.id.account_hint_num));
		click(R.id.account_layout);
		assertFalse(shown(R.id.account_hint_num));
		assertEquals(UserCardActivity.class, opened());
		server.nickName = "改名了";
		// Makes the menu reload the user; waiting for the new nickname proves the reload ran
		// before the badge is checked again.
		BroadcastUtil.sendBroadcast(main, "ACTION_CHANGE_USER_MESSAGE", null, true);
		waitFor(() -> "改名了".equals(text(R.id.nick_name).getText().toString()));
		assertFalse(shown(R.id.account_hint_num));
	}

	@Test
	public void recommendationClickRecordsItHidesHintAndOpensLink() throws Exception {
		// With these cleared, only the unread recommendation should keep the red dot on, so
		// clicking it must clear the dot.
		server.noReadCount = 0;
		server.noReadCommentCount = 0;
		server.signIn = true;
		start();
		assertTrue(shown(R.id.red_dot));
		ListView list = (ListView) main.findViewById(R.id.recommend_list);
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(row.findViewById(R.id.hint).getVisibility() == View.VISIBLE);
		list.performItemClick(row, 1, 1);
		assertEquals(View.GONE, row.findViewById(R.id.hint).getVisibility());
		assertFalse(shown(R.id.red_dot));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowInfoBrowserActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("https://reader.example/book/1", next.getStringExtra("code_visit_url"));
		// A freshly built row has its hint gone too, so the read state is kept in the adapter's
		// data and not only in the clicked view.
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.hint).getVisibility());
	}

	@Test
	public void msgEntryOpensChatMessagesThatCloseFromTheToolbar() throws Exception {
		start();
		click(R.id.msg_layout);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(BookChatMsgActivity.class, classOf(next));
		ActivityController<BookChatMsgActivity> controller = Robolectric.buildActivity(BookChatMsgActivity.class, next).setup();
		// Recreation must not add the content twice, which is why the container must hold a single
		// child.
		controller.recreate();
		BookChatMsgActivity chat = controller.get();
		assertEquals(1, ((ViewGroup) chat.findViewById(R.id.container)).getChildCount());
		ListView list = (ListView) chat.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("书友甲：这本书太好看了", list.getAdapter().getItem(0));
		Toolbar toolbar = (Toolbar) chat.findViewById(R.id.toolbar);
		// Toolbar exposes no view for its navigation button, so the test finds the child ImageView
		// that shows the navigation icon and clicks it.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View child = toolbar.getChildAt(i);
			if (child instanceof ImageView && ((ImageView) child).getDrawable() == toolbar.getNavigationIcon()) {
				child.performClick();
			}
		}
		assertTrue(chat.isFinishing());
	}

	@Test
	public void settingsAndVersionOpenTheirScreensOncePerQuickClicks() throws Exception {
		start();
		click(R.id.setting_layout);
		click(R.id.setting_layout);
		assertEquals(SettingEx.class, opened());
		// The quick second click started nothing.
		assertNull(opened());
		click(R.id.update_ver);
		assertEquals(AboutActivity.class, opened());
	}

	@Test
	public void failedSignInShowsRetryAndRetrySignsIn() throws Exception {
		// Points the app at an address the test expects to fail, so the retry view shows instead
		// of the account.
		System.setProperty("reader.server", "http://127.0.0.1:1");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> shown(R.id.retry));
		assertFalse(shown(R.id.account));
		System.setProperty("reader.server", server.base);
		click(R.id.retry);
		waitFor(() -> shown(R.id.user_info));
		// The failed attempt never reached the server, so its one session came from the retry.
		assertEquals(1, server.sessions);
		assertEquals("云阅书友", text(R.id.nick_name).getText().toString());
	}
}
