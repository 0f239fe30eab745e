/*
 * Keeps the cursor and selector input-mode buttons in step with the current MODE. A tap sends
 * CHANGE_MODE with the mode name to the callback, then updates the icons and tells the callback
 * the new mode and which image to show. setData can also be called directly to show a mode chosen
 * elsewhere. The mode starts as SELECTOR_MODE.
 */
package com.evrovia.reticleremote.controllers;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import com.evrovia.reticleremote.ActivityCallback;
import com.evrovia.reticleremote.PadActivity.MODE;
import com.evrovia.reticleremote.R;

/**
 * This class is used for Input Mode button
 */
public class InputModeController extends Controller {
	private static final int INT_SELECTOR_MODE = 0;
	private static final int INT_CURSOR_MODE = 1;
	private static final int BTN_CURSOR = R.id.btn_mode_cursor;
	private static final int BTN_SELECTOR = R.id.btn_mode_selector;
	private MODE mMode = MODE.SELECTOR_MODE;
	private ImageButton mBtnCursor, mBtnSelector;
	private static InputModeController mInstance;

	public static InputModeController getInstance(){
		if(mInstance == null){
			mInstance = new InputModeController();
		}
		return mInstance;
	}

	@Override
	public void init(Activity activity, ActivityCallback callBack) {
		super.init(activity, callBack);
		mBtnCursor = (ImageButton)activity.findViewById(BTN_CURSOR);

		if(mBtnCursor != null){
			mBtnCursor.setOnClickListener(new View.OnClickListener() {  
				@Override  
				public void onClick(View v) {  
					// Nothing happens when the callback is gone, so taps after onDestroy neither
					// send nor restyle.
					String message = "CHANGE_MODE" + SEPARATOR + "CURSOR_MODE" + "\n";
					if (mCallback != null) {
						mCallback.sendData(message);
						setData(MODE.CURSOR_MODE);
						mCallback.setMode(MODE.CURSOR_MODE);
						mCallback.updateModeImage(MODE.CURSOR_MODE);
					}
				}  
			});
		}

		mBtnSelector = (ImageButton)activity.findViewById(BTN_SELECTOR);
		if(mBtnSelector != null){
			mBtnSelector.setOnClickListener(new View.OnClickListener() {  
				@Override  
				public void onClick(View v) {  
					String message = "CHANGE_MODE" + SEPARATOR + "SELECTOR_MODE" + "\n";
					if (mCallback != null) {
						mCallback.sendData(message);
						setData(MODE.SELECTOR_MODE);
						mCallback.setMode(MODE.SELECTOR_MODE);
						mCallback.updateModeImage(MODE.SELECTOR_MODE);
					}
				}  
			});
		}		
	}

	/**
	 * Calls mCallback.setMode without a null check, so it must run between init and onDestroy. A
	 * MODE other than the two handled here is stored but leaves the buttons and the callback
	 * untouched.
	 */
	public void setData(MODE data){
		mMode = data;

		if(mMode == MODE.SELECTOR_MODE){
			unFocusBtn(mBtnCursor, R.drawable.icon_cursor_off);
			focusBtn(mBtnSelector, R.drawable.icon_selector_on);
			mCallback.setMode(mMode);
		}else if(mMode == MODE.CURSOR_MODE){
			focusBtn(mBtnCursor, R.drawable.icon_cursor_on);
			unFocusBtn(mBtnSelector, R.drawable.icon_selector_off);
			mCallback.setMode(mMode);
		}
	}

	public MODE getMode(){
		return mMode;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		mBtnCursor = null;
		mBtnSelector = null;
	}

	/**
	 * Unlike the inherited helpers, these set both the icon and the background and never read
	 * mContext.
	 */
	private void focusBtn(ImageButton bt, int resId){
		if(bt != null){
			bt.setImageResource(resId);
			bt.setBackgroundResource(R.drawable.button_on);
		}
	}

	private void unFocusBtn(ImageButton bt, int resId){
		if(bt != null){
			bt.setImageResource(resId);
			bt.setBackgroundResource(R.drawable.button_off);
		}
	}
}
