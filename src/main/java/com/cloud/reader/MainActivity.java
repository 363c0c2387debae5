/*
 * Launcher screen that hosts the navigation fragment and acts as its callback. It signs in on
 * start, then tells the fragment either to load user data and recommendations or to show a login
 * failure. It also carries out the fragment's requests for the chat screen, the avatar, the red
 * dot and the bind hint.
 */
package com.cloud.reader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cloud.reader.bookshop.BookChatMsgActivity;
import com.cloud.reader.common.ToastUtil;
import com.cloud.reader.navi.NaviCallback;
import com.cloud.reader.navi.NaviFragment;
import com.cloud.reader.zone.account.AccountVerifier;
import com.iyunyue.reader.R;
import com.obnoren.protocol.client.ImageLoader;

/** The launcher: the side menu, signed in on start. */
public class MainActivity extends BaseActivity implements NaviCallback {
	private NaviFragment naviFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		naviFragment = new NaviFragment();
		naviFragment.setNaviCallback(this);
		// commitNow attaches the fragment at once, before the sign-in below is started.
		getSupportFragmentManager().beginTransaction().add(R.id.navi_container, naviFragment).commitNow();
		retryAutoLogin();
	}

	@Override
	public void retryAutoLogin() {
		// Also the fragment's retry entry; each call starts a fresh verification.
		AccountVerifier.getInstance().verify(this, new AccountVerifier.LoginCallback() {
			@Override
			public void onResult(boolean hasVerifier) {
				// The result can arrive after the screen has closed, and then the fragment is left
				// alone.
				if (isFinishing()) {
					return;
				}
				if (hasVerifier) {
					naviFragment.pullUserData(false);
					naviFragment.requestRecommand();
				} else {
					naviFragment.showUserLoginFail();
				}
			}
		});
	}

	@Override
	public void transToChatMSG() {
		startActivity(new Intent(this, BookChatMsgActivity.class));
	}

	@Override
	public void setAvatar(String avatarUrl) {
		ImageLoader.getInstance().load(avatarUrl).options(ImageLoader.OPTIONS).into((ImageView) findViewById(R.id.main_avatar));
	}

	@Override
	public void showHintRed(boolean show) {
		findViewById(R.id.red_dot).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void showBindWizard() {
		ToastUtil.show(R.string.bind_phone_hint);
	}
}
