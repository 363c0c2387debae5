package com.obnoren.support.v4.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

/**
 * A {@link ViewPager} that scrolls to the next page automatically at a fixed interval while
 * auto scroll is enabled and the adapter has more than one page. Touching the pager pauses
 * the auto scroll until the touch ends.
 */
public class AutoLoopViewPager extends ViewPager {
    /**
     * Holds the pager weakly so a pending delayed message does not keep a detached pager alive.
     * Message 0 moves one page and then posts the next tick.
     */
    private static class PagerHandler extends Handler {
        private final WeakReference<AutoLoopViewPager> pagerRef;

        public PagerHandler(AutoLoopViewPager pager) {
            pagerRef = new WeakReference<AutoLoopViewPager>(pager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // If the pager has been collected, nothing is rescheduled and the loop ends.
                    AutoLoopViewPager pager = pagerRef.get();
                    if (pager != null) {
                        pager.scrollToNext();
                        pager.scheduleNext(pager.intervalTime);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private Handler handler;
    private long intervalTime = 3000;
    private boolean autoScrollEnable = false;

    public AutoLoopViewPager(Context context) {
        super(context);
        initHandler();
    }

    public AutoLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler();
    }

    private void initHandler() {
        handler = new PagerHandler(this);
    }

    /**
     * A new interval applies from the next scheduled tick.
     */
    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    /**
     * Set auto scroll enable or disable.
     */
    public void setAutoScrollEnable(boolean enable) {
        // This only sets the flag; call startAutoLoop() after enabling so the first tick is
        // posted.
        autoScrollEnable = enable;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        startAutoLoop();
    }

    /**
     * Starts the auto-scroll action associated with this PagerView.
     */
    public void startAutoLoop() {
        // Does nothing unless canAutoLoop() holds, so starting before enabling auto scroll or
        // setting an adapter with two or more pages posts nothing.
        scheduleNext(intervalTime);
    }

    /**
     * Stops the auto-scroll action associated with this PagerView.
     */
    public void stopAutoLoop() {
        handler.removeMessages(0);
    }

    private boolean canAutoLoop() {
        return autoScrollEnable && getAdapter() != null && getAdapter().getCount() > 1;
    }

    /**
     * Post a message for next auto-scroll move.
     * 
     * @param delayMillis Set delay time for the next auto-scroll.
     */
    private void scheduleNext(long delayMillis) {
        if (canAutoLoop()) {
            // Removing first keeps at most one pending tick, so repeated starts from attach,
            // setAdapter and touch up never stack into faster scrolling.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, delayMillis);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Down pauses the loop, and up or cancel restarts it a full interval later. Other pointer
        // actions leave the schedule alone.
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN:
                stopAutoLoop();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startAutoLoop();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    void scrollToNext() {
        PagerAdapter adapter = getAdapter();
        if (adapter != null && adapter.getCount() > 1) {
            // Always moves forward by one page with animation; needs at least two pages.
            setCurrentItem(getInternalCurrentItem() + 1, true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoLoop();
    }

}
