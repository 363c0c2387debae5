/*
 * Wraps one WebView for pull-to-refresh. The web view, a centred progress bar and a full-cover
 * error text are stacked in one frame, which is the refresh layout's only child. Pulling down at
 * the top reloads the page. hideLoading ends both the progress bar and the refresh spinner, so one
 * call stops either kind of loading.
 */
package com.cloud.reader.common.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iyunyue.reader.R;

/**
 * A web view with a loading view and an error view; pulling down reloads the page.
 */
public class WebGroup extends SwipeRefreshLayout {

	/**
	 * Inner, not static, so each web view can return the group around it.
	 */
	public class GroupWebView extends WebView {
		public GroupWebView(Context context) {
			super(context);
		}

		public WebGroup getWebGroup() {
			return WebGroup.this;
		}

		/** Scrolls to (x, y) over duration ms. */
		public void smoothScrollTo(int x, int y, int duration) {
			// Animates scrollX and scrollY together, from the current position to the target.
			ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofInt("scrollX", getScrollX(), x),
					PropertyValuesHolder.ofInt("scrollY", getScrollY(), y)).setDuration(duration).start();
		}
	}

	private final GroupWebView webView;
	private final View loadingView;
	private final TextView errorView;

	public WebGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		FrameLayout frame = new FrameLayout(context);
		webView = new GroupWebView(context);
		frame.addView(webView);
		loadingView = new ProgressBar(context);
		frame.addView(loadingView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		errorView = new TextView(context);
		errorView.setText(R.string.web_error);
		errorView.setGravity(Gravity.CENTER);
		errorView.setBackgroundColor(0xFFFFFFFF);
		// Added last with an opaque background, so when shown it hides the page and the progress
		// bar beneath it.
		frame.addView(errorView);
		addView(frame);
		hideLoading();
		hideErrorView();
		setOnChildScrollUpCallback(new OnChildScrollUpCallback() {
			@Override
			public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
				// The refresh gesture starts only when the page is scrolled to its top.
				return webView.getScrollY() > 0;
			}
		});
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				webView.reload();
			}
		});
	}

	public GroupWebView getWebView() {
		return webView;
	}

	public void showLoading() {
		loadingView.setVisibility(VISIBLE);
	}

	/** Also ends a pull to refresh. */
	public void hideLoading() {
		loadingView.setVisibility(GONE);
		setRefreshing(false);
	}

	public void showErrorView() {
		errorView.setVisibility(VISIBLE);
	}

	public void hideErrorView() {
		errorView.setVisibility(GONE);
	}

	public boolean isErrorShown() {
		return errorView.getVisibility() == VISIBLE;
	}

	public void destroy() {
		// The web view is taken out of the layout before it is destroyed.
		removeAllViews();
		webView.destroy();
	}
}
