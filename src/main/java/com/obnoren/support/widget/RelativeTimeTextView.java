package com.obnoren.support.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A view like {@link android.widget.TextView} displays the time length from the given starting
 * time.
 */
public class RelativeTimeTextView extends TextView {
	private long referenceTime;
	private boolean attached;
	private boolean windowVisible;

	private boolean ticking;
	private CharSequence justNowText;

	/**
	 * Message 2 updates the text and posts itself again one second later. The chain stops once
	 * ticking is false or message 2 is removed.
	 */
	private Handler tickHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (ticking) {
				updateText();
				sendMessageDelayed(Message.obtain(this, 2), DateUtils.SECOND_IN_MILLIS);
			}
		}
	};

	public RelativeTimeTextView(Context context) {
		super(context);
	}

	public RelativeTimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RelativeTimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Set the text to be used if timeSpan <code> 0 <= timeSpan <= 60 * 1000</code>.
	 * e.g. <code>"刚刚"</code>
	 */
	public void setJustNow(int id) {
		setJustNow(getContext().getString(id));
	}

	/**
	 * Set the text to be used if timeSpan <code> 0 <= timeSpan <= 60 * 1000</code>.
	 * e.g. <code>"刚刚"</code>
	 */
	public void setJustNow(CharSequence justNowText) {
		this.justNowText = justNowText;
	}

	/**
	 * Set the starting time to start the counting timer. The timeSpan is from this value to the
	 * current system time.
	 */
	public void setReferenceTime(long referenceTime) {
		this.referenceTime = referenceTime;
		updateText();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		updateTicker();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching clears windowVisible instead of attached; either flag being false stops
		// ticking.
		windowVisible = false;
		updateTicker();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		windowVisible = (View.VISIBLE == visibility);
		updateTicker();
	}

	private synchronized void updateText() {
		long now = System.currentTimeMillis();
		long span = now - referenceTime;
		// Spans from 0 to 60000 ms inclusive show justNowText when it is set. Future times and
		// older spans use the platform relative text at minute granularity.
		CharSequence time = (span >= 0 && span <= DateUtils.MINUTE_IN_MILLIS && !TextUtils.isEmpty(justNowText)) ? justNowText
				: DateUtils.getRelativeTimeSpanString(referenceTime, now, DateUtils.MINUTE_IN_MILLIS,
						DateUtils.FORMAT_ABBREV_RELATIVE);

		setText(time);
	}

	private void updateTicker() {
		boolean shouldTick = windowVisible && attached;
		// Returning when the state is unchanged prevents a second tick chain from being posted.
		if (shouldTick == ticking)
			return;

		if (shouldTick) {
			updateText();
			tickHandler.sendMessageDelayed(Message.obtain(tickHandler, 2), DateUtils.SECOND_IN_MILLIS);
		} else {
			tickHandler.removeMessages(2);
		}

		ticking = shouldTick;
	}
}
