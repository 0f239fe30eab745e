package com.evrovia.reticleremote.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovia.reticleremote.R;
import com.evrovia.reticleremote.controllers.ImageResourceController;
import com.evrovia.reticleremote.data.buttons.AdaptiveSubButton;

import java.util.ArrayList;

/**
 * Popup listing the sub-buttons of an app-defined button, anchored to the tapped button. Each
 * entry shows its image when ImageResourceController knows one, else its name.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		/**
		 * pos is the entry's index in the order added; actionId is the same index.
		 */
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	/**
	 * Any orientation other than 1 uses the horizontal layouts.
	 */
	private static final int VERTICAL = 1;
	// a set at this position sits in the bottom bar, so its popup opens above the button
	private static final int BOTTOM_BAR_POSITION = 3;

	private Context mContext;
	private LayoutInflater mInflater;
	private PopupWindow mWindow;
	private View mRootView;
	private ViewGroup mTrack;
	private int mOrientation;
	private ArrayList<AdaptiveSubButton> mItems = new ArrayList<AdaptiveSubButton>();
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	/**
	 * orientation 1 lists the entries top to bottom, 0 left to right.
	 */
	public QuickAction(Context context, int orientation) {
		mContext = context;
		mOrientation = orientation;
		mInflater = LayoutInflater.from(context);

		mRootView = mInflater.inflate(mOrientation == VERTICAL ? R.layout.popup_vertical
				: R.layout.popup_horizontal, null);
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);

		mWindow = new PopupWindow(context);
		mWindow.setContentView(mRootView);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// the layout draws the background; a touch outside the popup closes it
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setTouchable(true);
		// Being focusable also lets the back key close the popup.
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (mDismissListener != null)
					mDismissListener.onDismiss();
			}
		});
	}

	public void addActionItem(AdaptiveSubButton item) {
		// This is taken before the add, so it is the entry's index, and the click handler reports
		// it as both pos and actionId.
		final int pos = mItems.size();
		mItems.add(item);

		View view = mInflater.inflate(mOrientation == VERTICAL ? R.layout.action_item_vertical
				: R.layout.action_item_horizontal, mTrack, false);
		ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);
		TextView title = (TextView) view.findViewById(R.id.tv_title);
		StateListDrawable state = ImageResourceController.getInstance().createDrawableState(
				mContext, item.buttonRes, item.buttonRes_off);
		// Exactly one of the image and the name stays visible for each entry.
		if (state != null) {
			icon.setImageDrawable(state);
			title.setVisibility(View.GONE);
		} else {
			icon.setVisibility(View.GONE);
			title.setText(item.name);
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener a click does nothing. A click never closes the popup by itself;
				// the listener calls dismiss for that.
				if (mItemClickListener != null)
					mItemClickListener.onItemClick(QuickAction.this, pos, pos);
			}
		});

		mTrack.addView(view);
	}

	/**
	 * pos is the index that onItemClick reported.
	 */
	public AdaptiveSubButton getActionItem(int pos) {
		return mItems.get(pos);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * The listener is read when the popup closes, so it may be set after show.
	 */
	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	/**
	 * Opens below the anchor, or above it when the entries belong to the bottom bar.
	 */
	public void show(View anchor) {
		// Only the first entry's position decides whether the popup opens above or below.
		if (!mItems.isEmpty() && mItems.get(0).position == BOTTOM_BAR_POSITION) {
			// Measuring with 0, 0 (unspecified both ways) gives the popup's natural height before
			// it has a window.
			mRootView.measure(0, 0);
			// This shifts the popup from below the anchor to just above it. A 48 px anchor and a
			// 120 px popup give an offset of -168.
			mWindow.showAsDropDown(anchor, 0,
					-(anchor.getHeight() + mRootView.getMeasuredHeight()));
		} else {
			mWindow.showAsDropDown(anchor);
		}
	}

	/**
	 * Closes the popup if it is open; the dismiss listener is told only then.
	 */
	public void dismiss() {
		mWindow.dismiss();
	}
}
