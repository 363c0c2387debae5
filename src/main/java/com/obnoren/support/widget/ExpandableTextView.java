package com.obnoren.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

/**
 * A view like {@link android.widget.TextView} displays some text in several lines. It provides a
 * collapse/expand function for a text view. By default, the maximum collapsed lines is 3 lines.
 * Set the maximum collapsed lines with {@link #setCollapseLines(int)}. When the text is longer
 * than the maximum collapsed lines, two more special texts <code>Expand</code> and <code>Close</code>
 * will be displayed for making the collapse/expand function.
 * You can also restore the view back to collapse or expand state with the methods
 * {@link #collapse()} or {@link #expand()}, and set a listener to listen the state change with
 * {@link #setOnExpandListener(com.obnoren.support.widget.ExpandableTextView.OnExpandListener)}.
 */
public class ExpandableTextView extends TextView {
	private static final int[] TEXT_COLOR_LINK_ATTRS = { android.R.attr.textColorLink };

	static {
		// obtainStyledAttributes expects attribute ids in ascending order; the index is then
		// looked up with binarySearch.
		Arrays.sort(TEXT_COLOR_LINK_ATTRS);
	}

	public interface OnExpandListener {
		public void onExpandChanged(View view, boolean isExpanded);
	}

	private OnExpandListener expandListener;

	private int expandedHeight = -1;
	private boolean expandable = true;
	private boolean expanded = false;

	private int collapseLines = 3;
	private boolean linesChanged;
	private int collapsedHeight = -1;

	private float lineSpacingMultiplier = 1.0f;
	private float lineSpacingExtra = 0.0f;

	/**
	 * While true, onTextChanged keeps fullText, so texts with a link appended or trimmed never
	 * replace the stored full text.
	 */
	private boolean updatingText = false;

	private String fullText;
	private int linkColor;

	private ClickableSpan expandSpan = new ClickableSpan() {

		@Override
		public void onClick(View widget) {
			// requestLayout makes onMeasure rebuild the text for the new state; the listener
			// receives the state after toggling.
			expanded = !expanded;

			if (null != expandListener) {
				expandListener.onExpandChanged(widget, expanded);
			}

			requestLayout();
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(linkColor);
			ds.setUnderlineText(true);
		}
	};

	public ExpandableTextView(Context context) {
		super(context);
		initAttributes();
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes();
	}

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes();
	}

	private void initAttributes() {
		TypedArray a = getContext().obtainStyledAttributes(TEXT_COLOR_LINK_ATTRS);
		// Fallback color used when the theme defines no link color.
		linkColor = a.getColor(Arrays.binarySearch(TEXT_COLOR_LINK_ATTRS, android.R.attr.textColorLink), 0xFF00FFFF);
		a.recycle();

		setCollapseLines(3);
		setViewExpandable(true);
	}

	@Override
	public void setLineSpacing(float add, float mult) {
		// Stored so buildLayout breaks lines exactly as the TextView does.
		this.lineSpacingExtra = add;
		this.lineSpacingMultiplier = mult;
		super.setLineSpacing(add, mult);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);

		if (!updatingText) { // Text is an actual full text that is to parse; its height is measured anew.
			fullText = text.toString();
			expandedHeight = -1;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//If expandedHeight is not set yet, measure the full text with the collapse link appended.
		if (expandedHeight == -1) {
			try {
				updatingText = true;
				setText(buildSpannable(fullText, "收起"));
			} finally {
				updatingText = false;
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		//Reset text to original
		if (expandedHeight == -1) {
			try {
				updatingText = true;
				// Restores the plain full text so the next steps start from fullText rather than
				// the version with the link.
				setText(fullText);
			} finally {
				updatingText = false;
			}
		}

		if (expandedHeight == -1)
			expandedHeight = getMeasuredHeight();

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// Force expandedHeight for TextView's onMeasure 
		int finalWidth = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(finalWidth, expandedHeight);

		// Re-parse the text of TextView into two part with special links.
		if (expandable) {
			if (expanded) {
				try {
					updatingText = true;
					setText(buildSpannable(fullText, "收起"));
				} finally {
					updatingText = false;
				}

			} else {
				// Measure the height of the given number of collapsed lines
				if (collapsedHeight == -1 || linesChanged) {
					// The height of collapseLines lines is probed only on first use or after
					// setCollapseLines.
					setLines(collapseLines);
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					collapsedHeight = getMeasuredHeight();
					//Reset lines back to original
					setLines(Integer.MAX_VALUE);
					setMinLines(0);
					linesChanged = false;
				}

				// The full text fits within collapseLines, so it is shown whole at its own height,
				// without a link.
				if (expandedHeight < collapsedHeight) {
					// Force use expandedHeight
					super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(expandedHeight, heightMode));
					setMeasuredDimension(finalWidth, expandedHeight);
				} else {
					if (!expanded) {
						try {
							updatingText = true;
							Layout layout = buildLayout(fullText);
							// getLineEnd gives the character offset after the last collapsed line.
							// Trimming the link's length makes room for the link on that line. For
							// example, with 3 lines ending at offset 120, 118 characters are kept
							// plus the 2-character link. buildLayout relies on the measured width
							// set above.
							String collapseText = fullText.substring(0, layout.getLineEnd(collapseLines - 1));
							setText(buildSpannable(collapseText.substring(0, collapseText.length() - "展开".length()),
									"展开"));
						} finally {
							updatingText = false;
						}

						super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(collapsedHeight, heightMode));
						setMeasuredDimension(finalWidth, collapsedHeight);
					}
				}
			}
		}
	}

	private SpannableString buildSpannable(String text, String expandText) {
		StringBuilder result = new StringBuilder(text);
		int start = result.length();
		int end = start + expandText.length();
		result.append(expandText);

		SpannableString spanStr = new SpannableString(result);
		spanStr.setSpan(expandSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanStr;
	}

	private Layout buildLayout(String text) {
		return new StaticLayout(text, getPaint(), getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
				Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
	}

	/**
	 * Set maximum lines for the view display in collapse state.
	 */
	public void setCollapseLines(int lines) {
		// linesChanged forces the collapsed line height to be probed again at the next measure.
		collapseLines = lines;
		linesChanged = true;
		requestLayout();
	}

	/**
	 * Set whether the view allows to be expanded.If enabled, special text is added for
	 * collapse/expand function.<br />
	 * True is default.
	 */
	public void setViewExpandable(boolean expandable) {
		this.expandable = expandable;
		// A ClickableSpan only receives clicks when LinkMovementMethod is set.
		setMovementMethod(expandable ? LinkMovementMethod.getInstance() : null);
		requestLayout();
	}

	/**
	 * Collapse the view back to original state.
	 */
	public void collapse() {
		if (!expandable)
			return;

		expanded = false;
		requestLayout();
	}

	/**
	 * Expand the view to show the full text.
	 */
	public void expand() {
		if (!expandable)
			return;

		expanded = true;
		requestLayout();
	}

	/**
	 * Set a listener to receiving when the expand state is change.
	 */
	public void setOnExpandListener(OnExpandListener listener) {
		expandListener = listener;
	}
}
