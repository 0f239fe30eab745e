package com.evrovia.reticleremote.controllers;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.ImageButton;

import com.evrovia.reticleremote.ActivityCallback;
import com.evrovia.reticleremote.R;

/**
 * Parent class for all controller
 */
public class Controller {
	public static final String SEPARATOR = ",";
	protected ActivityCallback mCallback;
	protected Context mContext;

	/**
	 * This method needs to be called in onCreate of activity which want get callback from Controller class
	 * @param activity
	 * @param callBack
	 */
	public void init(Activity activity, ActivityCallback callBack){
		// The application context is kept rather than the activity, so this object does not hold
		// the activity alive after it is destroyed.
		this.mContext = activity.getApplicationContext();
		this.mCallback = callBack;
	}

	/**
	 * This method needs to be called in onDestroy to get rid of references to GC. 
	 */
	public void onDestroy(){
		// Only the callback is cleared here; mContext is the application context and may outlive
		// the activity. Subclasses clear their own view references.
		mCallback = null;
	}

	/**
	 * Change Small button to un focus state
	 * @param bt
	 */
	protected void unFocusBtn(Button bt){
		// The focus helpers accept null so callers can pass views missing from the current layout.
		// They need init to have run first, since they read colours through mContext.
		if(bt != null){
			bt.setBackgroundResource(R.drawable.button_sm_off);
			bt.setTextColor(this.mContext.getResources().getColor(R.color.setting_grey));
		}
	}
	/**
	 * Change Small button to focus state
	 * @param bt
	 */
	protected void focusBtn(Button bt){
		if(bt != null){
			bt.setBackgroundResource(R.drawable.button_sm_on);
			bt.setTextColor(this.mContext.getResources().getColor(R.color.odg_orange));
		}
	}

	/**
	 * Change Big button to un focus state
	 * @param bt
	 */
	protected void unFocusBigBtn(Button bt){
		if(bt != null){
			bt.setBackgroundResource(R.drawable.button_off);
			bt.setTextColor(this.mContext.getResources().getColor(R.color.setting_grey));
		}
	}
	/**
	 * Change Big button to focus state
	 * @param bt
	 */
	protected void focusBigBtn(Button bt){
		if(bt != null){
			bt.setBackgroundResource(R.drawable.button_on);
			bt.setTextColor(this.mContext.getResources().getColor(R.color.odg_orange));
		}
	}
	
	/**
	 * Change Arrow key button to un focus state
	 * @param bt
	 */
	protected void unFocusArrowKey(ImageButton bt, boolean isUp){
		if(bt != null){
			bt.setBackgroundResource(R.drawable.button_off);
			if(isUp){
				bt.setImageResource(R.drawable.icon_arrow_up_off);
			}else{
				bt.setImageResource(R.drawable.icon_arrow_down_off);
			}
		}
	}
	
	/**
	 * Change Arrow key button to focus state
	 * @param bt
	 */
	protected void focusArrowKey(ImageButton bt, boolean isUp){
		if(bt != null){
			bt.setBackgroundResource(R.drawable.button_on);
			if(isUp){
				bt.setImageResource(R.drawable.icon_arrow_up_on);
			}else{
				bt.setImageResource(R.drawable.icon_arrow_down_on);
			}
		}
	}
}
