/*
 * Robolectric tests for RelativeTimeTextView, ExpandableTextView and AutoLoopViewPager. NATIVE
 * graphics mode lays text out with real glyph widths, so measuring gives real line breaks. setUp
 * gives a started, visible Activity whose content is a FrameLayout root, so a view added to root
 * is attached to a window and one that is not added stays detached. idle() moves the main looper's
 * clock forward and runs whatever falls due, which drives the widgets' timers.
 */
package com.obnoren.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obnoren.support.v4.view.AutoLoopViewPager;
import com.obnoren.support.widget.ExpandableTextView;
import com.obnoren.support.widget.RelativeTimeTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
	private Activity activity;
	private FrameLayout root;

	@Before
	public void setUp() {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
		activity = controller.get();
		root = new FrameLayout(activity);
		activity.setContentView(root);
		controller.start().resume().visible();
	}

	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void relativeTimeShowsJustNowThenRelativeAndTicksWhileAttached() {
		RelativeTimeTextView view = new RelativeTimeTextView(activity);
		view.setJustNow("刚刚");
		view.setReferenceTime(System.currentTimeMillis() - 10000);
		// Ten seconds ago still counts as just now.
		assertEquals("刚刚", view.getText().toString());
		view.setReferenceTime(System.currentTimeMillis() - 5 * 60000);
		assertNotEquals("刚刚", view.getText().toString());
		// Five minutes ago gives relative text that holds the 5.
		assertTrue(view.getText().toString().contains("5"));

		view.setReferenceTime(System.currentTimeMillis());
		view.setText("x");
		// While detached the view does not refresh: 2000 ms later the overwritten text is still
		// there.
		idle(2000);
		assertEquals("x", view.getText().toString());
		root.addView(view);
		view.setText("x");
		// Once attached, the view refreshes within 1000 ms, back to the just-now text.
		idle(1000);
		assertEquals("刚刚", view.getText().toString());
		root.removeView(view);
		view.setText("x");
		// After removal the refreshing stops again.
		idle(2000);
		assertEquals("x", view.getText().toString());
	}

	private static void measure(View view) {
		// A fixed 300 px width makes the line breaks, and so the collapse, repeatable.
		view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
	}

	@Test
	public void expandableTextCollapsesExpandsAndLeavesShortText() {
		ExpandableTextView view = new ExpandableTextView(activity);
		root.addView(view);
		StringBuilder longText = new StringBuilder();
		// 80 words: word0 to word9 take 6 chars each and word10 to word79 take 7, 550 chars in all
		// with the trailing space.
		for (int i = 0; i < 80; i++) {
			longText.append("word").append(i).append(' ');
		}
		view.setText(longText.toString());
		final boolean[] told = new boolean[1];
		view.setOnExpandListener(new ExpandableTextView.OnExpandListener() {
			@Override
			public void onExpandChanged(View v, boolean isExpanded) {
				told[0] = isExpanded;
			}
		});
		measure(view);
		String collapsed = view.getText().toString();
		assertTrue(collapsed.endsWith("展开"));
		assertTrue(collapsed.length() < longText.length());

		Spanned text = (Spanned) view.getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		// Clicking the first clickable span expands the text and tells the listener true.
		links[0].onClick(view);
		assertTrue(told[0]);
		measure(view);
		// The expanded text is the whole text, trailing space included, followed by the collapse
		// link.
		assertEquals(longText + "收起", view.getText().toString());

		ExpandableTextView shortView = new ExpandableTextView(activity);
		root.addView(shortView);
		shortView.setText("short");
		measure(shortView);
		assertEquals("short", shortView.getText().toString());
		// Setting long text on a view that held short text collapses it on the next measure.
		shortView.setText(longText.toString());
		measure(shortView);
		assertTrue(shortView.getText().toString().endsWith("展开"));
	}

	/**
	 * A minimal adapter of plain empty views; each page is the view itself, so isViewFromObject
	 * compares identity.
	 */
	private static class Pages extends PagerAdapter {
		final int count;

		Pages(int count) {
			this.count = count;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = new View(container.getContext());
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	private AutoLoopViewPager pager(int pages, boolean enabled) {
		AutoLoopViewPager pager = new AutoLoopViewPager(activity);
		pager.setIntervalTime(1000);
		pager.setAutoScrollEnable(enabled);
		root.addView(pager, new FrameLayout.LayoutParams(300, 300));
		pager.setAdapter(new Pages(pages));
		return pager;
	}

	@Test
	public void autoLoopAdvancesLoopsAndPausesOnTouch() {
		AutoLoopViewPager pager = pager(3, true);
		// With 3 pages and a 1000 ms interval, the pager steps 0 to 1 to 2 and then wraps to 0.
		idle(1000);
		assertEquals(1, pager.getCurrentItem());
		idle(1000);
		assertEquals(2, pager.getCurrentItem());
		idle(1000);
		assertEquals(0, pager.getCurrentItem());

		long now = SystemClock.uptimeMillis();
		// While a finger is down the pager does not advance, even across three intervals.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		idle(3000);
		assertEquals(0, pager.getCurrentItem());
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		// Lifting the finger resumes the loop, and one interval later the pager is on the next
		// page.
		idle(1000);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void autoLoopStaysWithOnePageOrWhenDisabled() {
		AutoLoopViewPager single = pager(1, true);
		AutoLoopViewPager disabled = pager(3, false);
		idle(3000);
		assertEquals(0, single.getCurrentItem());
		assertEquals(0, disabled.getCurrentItem());
		// The disabled pager is not left in a fake drag either.
		assertFalse(disabled.isFakeDragging());
	}
}
