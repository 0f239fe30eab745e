package com.evrovia.reticleremote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that tells a listener when its content reaches or leaves either end, so
 * the arrows beside it can show whether there is more to scroll to.
 */
public class ExtendedHorizontalScrollView extends HorizontalScrollView {

	public interface IScrollStateListener {

		void onScrollMostLeft();

		void onScrollFromMostLeft();

		void onScrollMostRight();

		void onScrollFromMostRight();
	}

	private IScrollStateListener mListener;
	// false until the listener has been told the state at both ends once
	private boolean mIsStateKnown = false;
	private boolean mIsMostLeft;
	private boolean mIsMostRight;

	public ExtendedHorizontalScrollView(Context context) {
		super(context);
	}

	public ExtendedHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendedHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The new listener is told both ends' state at the next layout or scroll, then only changes.
	 */
	public void setScrollStateListener(IScrollStateListener listener) {
		mListener = listener;
		mIsStateKnown = false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// the content may have grown or shrunk, which moves the right end
		checkScrollState();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		checkScrollState();
	}

	private void checkScrollState() {
		// With no listener nothing is recorded, and setting one clears the known state anyway.
		if (mListener == null)
			return;

		int maxScrollX = 0;
		View child = getChildAt(0);
		if (child != null) {
			// The scroll range is the child's width less the view's inner width. A 1200 px child
			// in a 400 px view with 20 px padding on each side gives 1200 - 360 = 840. The range
			// is 0 when the child fits, so both ends then report as reached.
			maxScrollX = Math.max(0, child.getWidth() - (getWidth()
					- getPaddingLeft() - getPaddingRight()));
		}
		int x = getScrollX();
		boolean isMostLeft = x <= 0;
		boolean isMostRight = x >= maxScrollX;

		// Until the state is known, both ends are reported whatever they were; after that, only a
		// change is.
		if (!mIsStateKnown || isMostLeft != mIsMostLeft) {
			if (isMostLeft)
				mListener.onScrollMostLeft();
			else
				mListener.onScrollFromMostLeft();
		}
		if (!mIsStateKnown || isMostRight != mIsMostRight) {
			if (isMostRight)
				mListener.onScrollMostRight();
			else
				mListener.onScrollFromMostRight();
		}
		mIsMostLeft = isMostLeft;
		mIsMostRight = isMostRight;
		mIsStateKnown = true;
	}
}
