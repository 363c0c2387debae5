/*
 * The README's start command: starts the stand-in server, points the app at it, launches
 * MainActivity under Robolectric as the launcher would, and prints what the side menu shows.
 */
package com.iyunyue.reader.server;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.reader.MainActivity;
import com.iyunyue.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMenu {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		System.setProperty("reader.server", server.base);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View main = activity.getWindow().getDecorView();
		ListView list = (ListView) main.findViewById(R.id.recommend_list);
		for (int i = 0; i < 500 && (main.findViewById(R.id.user_info).getVisibility() != View.VISIBLE
				|| list.getAdapter().getCount() < 2); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
		StringBuilder out = new StringBuilder("\n== side menu ==\n");
		out.append("user: ").append(text(main, R.id.nick_name)).append(" (server ").append(server.base).append(")\n");
		out.append("coins: ").append(text(main, R.id.overage)).append("  gift coins: ").append(text(main, R.id.gift_coin)).append('\n');
		out.append("badges: sign ").append(badge(main, R.id.sign_hint)).append(", messages ").append(badge(main, R.id.msg_hint_num))
				.append(", comments ").append(badge(main, R.id.comment_hint_num)).append(", account ")
				.append(badge(main, R.id.account_hint_num)).append(", Q&A ").append(badge(main, R.id.qa_hint_num)).append('\n');
		out.append("red dot: ").append(main.findViewById(R.id.red_dot).getVisibility() == View.VISIBLE ? "shown" : "hidden").append('\n');
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.append("recommended: ").append(text(row, R.id.title)).append(badge(row, R.id.hint).equals("-") ? "" : " (new)").append('\n');
		}
		out.append(text(main, R.id.update_ver)).append('\n');
		System.out.println(out);
		server.stop();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The badge's text, "-" when hidden. */
	private static String badge(View root, int id) {
		return root.findViewById(id).getVisibility() == View.VISIBLE ? text(root, id) : "-";
	}
}
