/*
 * Wires the two airplane-mode buttons to send CHANGE_AIRPLANE_MODE commands through the activity
 * callback, and separately highlights one button to show a mode reported back through setData. One
 * shared instance holds the button fields that init fills and setData uses, so init runs first.
 */
package com.evrovia.reticleremote.controllers;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.evrovia.reticleremote.ActivityCallback;
import com.evrovia.reticleremote.R;

public class AirplaneModeController extends Controller{
	private static final int BTN_ON = R.id.btn_airplane_on;
	private static final int BTN_OFF = R.id.btn_airplane_off;
	private Button mBtnOn;
	private Button mBtnOff;
	/**
	 * Last mode passed to setData, 0 until then; getStatus returns it and button taps do not
	 * change it.
	 */
	private int mStatus = 0;
	
	private static AirplaneModeController mInstance;
	
	public static AirplaneModeController getInstance(){
		if(mInstance == null){
			mInstance = new AirplaneModeController();
		}
		return mInstance;
	}
	
	public void init(Activity activity, ActivityCallback callback){
		super.init(activity, callback);
		
		// findViewById returns null when the layout lacks the id, and in that case no listener is
		// attached.
		mBtnOn = (Button)activity.findViewById(BTN_ON);
		if(mBtnOn != null){
			mBtnOn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The value after the comma is the requested mode, and the trailing newline
					// ends the command.
					String command = "CHANGE_AIRPLANE_MODE,1\n";
					if(mCallback != null){
						mCallback.sendData(command);
					}
				}
			});
		}
		
		mBtnOff = (Button)activity.findViewById(BTN_OFF);
		if(mBtnOff != null){
			mBtnOff.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String command = "CHANGE_AIRPLANE_MODE,0\n";
					if(mCallback != null){
						mCallback.sendData(command);
					}
				}
			});
		}
	}
	
	/**
	 * Mode 0 highlights Off and mode 1 highlights On; any other value is still stored in mStatus
	 * but leaves both buttons as they were.
	 */
	public void setData(int mode){
		mStatus = mode;
		switch(mode){
		case 0:
			unFocusBtn(mBtnOn);
			focusBtn(mBtnOff);
			break;
		case 1:
			unFocusBtn(mBtnOff);
			focusBtn(mBtnOn);
			break;
		}
	}
	
	public int getStatus(){
		return mStatus;
	}
	
	public void onDestroy(){
		super.onDestroy();
		mBtnOn = null;
		mBtnOff = null;
	}

}
