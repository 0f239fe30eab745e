/*
 * Wires the bottom bar's left, right and refresh buttons to the ActivityCallback. It also lets the
 * host change the visibility of the bar and of the refresh button, and swap the arrow images. A
 * button missing from the layout is skipped at setup, and the visibility methods do nothing when
 * their view is missing.
 */
package com.evrovia.reticleremote;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class BottomController {

	private static final int LAYOUT = R.id.layout_bottom;
	private static final int BTN_LEFT = R.id.btn_left;
	private static final int BTN_RIGHT = R.id.btn_right;
	private static final int BTN_REFRESH = R.id.btn_refresh;

	RelativeLayout mBottomLayout;
	private ActivityCallback mCallback;

	private ImageButton mBtnLeft;
	private ImageButton mBtnRight;
	private Button mBtnRefresh;

	public BottomController(Activity activity,
			final ActivityCallback callback) {
		mBottomLayout = (RelativeLayout) activity.findViewById(LAYOUT);

		mCallback = callback;

		mBtnLeft = (ImageButton) activity.findViewById(BTN_LEFT);
		if (mBtnLeft != null) {
			mBtnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mCallback.handleLeftButton();
				}
			});
		}

		mBtnRight = (ImageButton) activity.findViewById(BTN_RIGHT);
		if (mBtnRight != null) {
			mBtnRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mCallback.handleRightButton();
				}
			});
		}

		mBtnRefresh = (Button) activity.findViewById(BTN_REFRESH);
		if (mBtnRefresh != null) {
			mBtnRefresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mCallback.handleRefreshButton();
				}
			});
		}

	}

	/**
	 * The flag goes straight to setVisibility, so it takes a View visibility constant such as
	 * View.GONE.
	 */
	public void refreshVisibility(final int flag) {
		if (mBtnRefresh != null)
			mBtnRefresh.setVisibility(flag);
	}

	/**
	 * Applies whatever visibility the flag names, so despite its name it can also show the bar
	 * again with View.VISIBLE.
	 */
	public void hideLayout(final int flag) {
		if (mBottomLayout != null)
			mBottomLayout.setVisibility(flag);
	}

	/**
	 * Picks the display arrow image when isDismissed is true and the dismiss image otherwise; the
	 * chosen button must exist, as there is no null check here.
	 */
	public void changeBtnState(boolean isLeft, boolean isDismissed) {

		if (isLeft) {
			if (isDismissed)
				mBtnLeft.setBackgroundResource(R.drawable.left_arrow_display);
			else
				mBtnLeft.setBackgroundResource(R.drawable.left_arrow_dismiss);
		} else {
			if (isDismissed)
				mBtnRight
						.setBackgroundResource(R.drawable.right_arrow_display);
			else
				mBtnRight
						.setBackgroundResource(R.drawable.right_arrow_dismiss);
		}

	}

}
