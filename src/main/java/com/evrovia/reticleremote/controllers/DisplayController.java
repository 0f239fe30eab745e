/*
 * Drives the three display-selection buttons. A tap sends CHANGE_DISPLAY_STATE with the chosen
 * side to the callback, then setData records the side and redraws. setData is public, so a side
 * chosen elsewhere can be shown without sending anything. The shared instance keeps the last side
 * across onDestroy, which only drops the views and the callback, so a later init rebinds views for
 * a new activity.
 */
package com.evrovia.reticleremote.controllers;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evrovia.reticleremote.ActivityCallback;
import com.evrovia.reticleremote.R;

/**
 * This class is used for Display button
 */
public class DisplayController extends Controller {
	/**
	 * These integers are the values sent after CHANGE_DISPLAY_STATE and the values setData
	 * accepts.
	 */
	private static final int DISPLAY_BOTH_ON = 1;
	private static final int DISPLAY_LEFT_ON_RIGHT_OFF = 2;
	private static final int DISPLAY_LEFT_OFF_RIGHT_ON = 3;
	private static final int BTN_LEFT = R.id.btn_display_left;
	private static final int BTN_BOTH = R.id.btn_display_both;
	private static final int BTN_RIGHT = R.id.btn_display_right;
	private static final int IMG_DISPLAY = R.id.img_display;

	private static DisplayController mInstance;
	private Button mBtnLeft, mBtnBoth, mBtnRight;
	private ImageView mImgDisplay;
	private int mDisplaySide = DISPLAY_BOTH_ON;

	public static DisplayController getInstance(){
		if(mInstance == null){
			mInstance = new DisplayController();
		}
		return mInstance;
	}

	@Override
	public void init(Activity activity, ActivityCallback callBack) {
		super.init(activity, callBack);
		mBtnLeft = (Button)activity.findViewById(BTN_LEFT);

		if(mBtnLeft != null){
			mBtnLeft.setOnClickListener(new View.OnClickListener() {  
				@Override  
				public void onClick(View v) {  
					// Tapping left, for example, sends "CHANGE_DISPLAY_STATE,2" plus a newline;
					// without a callback nothing is sent and the highlight stays as it was.
					String message = "CHANGE_DISPLAY_STATE" + SEPARATOR + DISPLAY_LEFT_ON_RIGHT_OFF + "\n";
					if (mCallback != null) {
						mCallback.sendData(message);
						setData(DISPLAY_LEFT_ON_RIGHT_OFF);
					}
				}  
			});
		}

		mBtnBoth = (Button)activity.findViewById(BTN_BOTH);
		if(mBtnBoth != null){
			mBtnBoth.setOnClickListener(new View.OnClickListener() {  
				@Override  
				public void onClick(View v) {  
					String message = "CHANGE_DISPLAY_STATE" + SEPARATOR + DISPLAY_BOTH_ON + "\n";
					if (mCallback != null) {
						mCallback.sendData(message);
						setData(DISPLAY_BOTH_ON);
					}
				}  
			});
		}

		mBtnRight = (Button)activity.findViewById(BTN_RIGHT);
		if(mBtnRight != null){
			mBtnRight.setOnClickListener(new View.OnClickListener() {  
				@Override  
				public void onClick(View v) {  
					String message = "CHANGE_DISPLAY_STATE" + SEPARATOR + DISPLAY_LEFT_OFF_RIGHT_ON + "\n";
					if (mCallback != null) {
						mCallback.sendData(message);
						setData(DISPLAY_LEFT_OFF_RIGHT_ON);
					}
				}  
			});
		}
		mImgDisplay = (ImageView)activity.findViewById(IMG_DISPLAY);
	}

	/**
	 * The side is stored even when it matches no case or the image view is missing. The buttons
	 * are restyled only when mImgDisplay was found, and then exactly one of the three is
	 * highlighted. The inherited helpers read mContext, so init must have run first.
	 */
	public void setData(int side){
		mDisplaySide = side;
		switch (side) {
		case DISPLAY_BOTH_ON:
			if(mImgDisplay != null){
				mImgDisplay.setImageResource(R.drawable.icon_displays_both);
				unFocusBtn(mBtnLeft);
				focusBtn(mBtnBoth);
				unFocusBtn(mBtnRight);
			}
			break;
		case DISPLAY_LEFT_ON_RIGHT_OFF:
			if(mImgDisplay != null){
				mImgDisplay.setImageResource(R.drawable.icon_displays_left);
				focusBtn(mBtnLeft);
				unFocusBtn(mBtnBoth);
				unFocusBtn(mBtnRight);
			}
			break;
		case DISPLAY_LEFT_OFF_RIGHT_ON:
			if(mImgDisplay != null){
				mImgDisplay.setImageResource(R.drawable.icon_displays_right);

				unFocusBtn(mBtnLeft);
				unFocusBtn(mBtnBoth);
				focusBtn(mBtnRight);
			}
			break;
		}
	}

	public int getDisplaySide(){
		return mDisplaySide;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		mBtnLeft = null;
		mBtnBoth = null;
		mBtnRight = null;
		mImgDisplay = null;
	}
}
