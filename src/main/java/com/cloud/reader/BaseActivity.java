/*
 * Base for the app's screens. A wide horizontal fling closes the screen, and a progress indicator
 * can be laid over the content that may swallow touches and the back key. onCreate builds the
 * fling detector that dispatchTouchEvent feeds. showWaiting creates the indicator that both
 * dispatch methods check through isWaiting.
 */
package com.cloud.reader;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cloud.reader.common.ToastUtil;
import com.iyunyue.reader.R;

public class BaseActivity extends AppCompatActivity {

	public enum ActivityType {
		info_browser
	}

	private static final int FLING_MIN_DISTANCE = 100;

	private ProgressBar waitingView;
	private boolean waitingCancelable;
	private boolean waitingBlocksTouch;
	private GestureDetector flingDetector;

	public ActivityType getActivityType() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enterAnimation();
		flingDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// e1 can be null when the detector missed the down event, and such flings are
				// ignored.
				if (e1 == null || e2 == null) {
					return false;
				}
				float dx = Math.abs(e2.getX() - e1.getX());
				float dy = Math.abs(e2.getY() - e1.getY());
				// The fling needs more than 100 px sideways and more than twice the vertical
				// travel, in either direction. With dx 150 and dy 60 the screen closes (150 >
				// 120); with dy 80 it does not (150 < 160).
				if (dx > FLING_MIN_DISTANCE && dx > dy * 2 && isNeedExcuteFlingExit()) {
					if (!finishSpecify()) {
						finish();
					}
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checked before the fling detector, so a blocking indicator also keeps flings from
		// closing the screen.
		if (isWaiting() && waitingBlocksTouch) {
			return true;
		}
		// The detector sees every event before the views do; only a recognised exit fling is
		// consumed, and all others go on to the children.
		if (flingDetector != null && flingDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While the indicator shows, back is swallowed on both down and up. Only the up of a
		// cancelable indicator hides it, so with a non-cancelable one back does nothing.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isWaiting()) {
			if (waitingCancelable && event.getAction() == KeyEvent.ACTION_UP) {
				hideWaiting();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/** Whether a horizontal fling closes this screen. */
	public boolean isNeedExcuteFlingExit() {
		return true;
	}

	/** Closes the screen its own way on a fling; false lets the fling call finish(). */
	protected boolean finishSpecify() {
		return false;
	}

	/** Shows once, ever, how a fling closes the screen. */
	protected void showBackWizard() {
		// The flag is stored before the toast shows, so the hint appears once until the app's data
		// is cleared, whichever screen calls it.
		SharedPreferences prefs = getSharedPreferences("wizard", MODE_PRIVATE);
		if (!prefs.getBoolean("back_wizard", false)) {
			prefs.edit().putBoolean("back_wizard", true).apply();
			ToastUtil.show(R.string.back_wizard);
		}
	}

	protected void enterAnimation() {
	}

	protected void exitAnimation() {
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after every finish, including the one a fling triggers.
		exitAnimation();
	}

	public void showWaiting(int type) {
		showWaiting(true, type, false);
	}

	/**
	 * @param cancelable the back key hides the indicator
	 * @param type 0 a large indicator, else a small one
	 * @param blockTouch touches are swallowed while it shows
	 */
	public void showWaiting(boolean cancelable, int type, boolean blockTouch) {
		// Built once per screen: type picks the style only on the first call, and later calls
		// reuse that view whatever type they pass.
		if (waitingView == null) {
			waitingView = new ProgressBar(this, null, type == 0 ? android.R.attr.progressBarStyleLarge
					: android.R.attr.progressBarStyle);
			ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
			content.addView(waitingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		waitingCancelable = cancelable;
		waitingBlocksTouch = blockTouch;
		waitingView.setVisibility(View.VISIBLE);
		// Keeps the indicator above views added to the content after it was created.
		waitingView.bringToFront();
	}

	public void hideWaiting() {
		if (waitingView != null) {
			waitingView.setVisibility(View.GONE);
		}
	}

	public boolean isWaiting() {
		return waitingView != null && waitingView.getVisibility() == View.VISIBLE;
	}
}
