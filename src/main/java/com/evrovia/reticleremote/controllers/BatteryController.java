/*
 * Shows a battery reading as a percentage label, one of six level icons, and a charging indicator.
 * init looks up the three views, and setData then updates them and stores the level that getLevel
 * returns.
 */
package com.evrovia.reticleremote.controllers;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovia.reticleremote.ActivityCallback;
import com.evrovia.reticleremote.R;

public class BatteryController extends Controller
{
	private ImageView mChargingImg;
	private TextView mBatteryLevel;
	private ImageView mBatteryImg;
	
	private int mLevel = 0;
	
	private static final int IMG_CHARGING = R.id.img_battery_charging;
	private static final int IMG_BATTERY_LEVEL = R.id.img_battery;
	private static final int TXT_BATTERY_LEVEL = R.id.txt_battery_level;
	private static BatteryController mInstance;
	
	
	public static BatteryController getInstance(){
		if(mInstance == null){
			mInstance = new BatteryController();
		}
		return mInstance;
	}
	
	public void init(Activity activity, ActivityCallback callback){
		super.init(activity, callback);
		
		mBatteryImg = (ImageView)activity.findViewById(IMG_BATTERY_LEVEL);
		mBatteryLevel = (TextView)activity.findViewById(TXT_BATTERY_LEVEL);
		mChargingImg = (ImageView)activity.findViewById(IMG_CHARGING);
		
	}
	
	/**
	 * The bands are tested from the top down, so a level takes the first threshold it meets: 85
	 * and up gives icon 5, 60 to 84 icon 4, 45 to 59 icon 3, 30 to 44 icon 2, 15 to 29 icon 1, and
	 * anything lower, negatives included, icon 0. For example, 50 gives icon 3. Values are not
	 * clamped, so the label shows 120% as given.
	 */
	public void setData(int level, boolean isCharging){
		mLevel = level;
		mBatteryLevel.setText(mLevel+"%");
		
		if(level >= 85){
			mBatteryImg.setImageResource(R.drawable.icon_battery_5);
		}else if(level >= 60){
			mBatteryImg.setImageResource(R.drawable.icon_battery_4);
		}else if(level >= 45){
			mBatteryImg.setImageResource(R.drawable.icon_battery_3);
		}else if(level >= 30){
			mBatteryImg.setImageResource(R.drawable.icon_battery_2);
		}else if(level >= 15){
			mBatteryImg.setImageResource(R.drawable.icon_battery_1);
		}else{
			mBatteryImg.setImageResource(R.drawable.icon_battery_0);
		}
		// Only the charging image is null-checked, so the layout may omit it, but the label and
		// the level image must exist.
		if(mChargingImg != null){
			if(isCharging){
				mChargingImg.setVisibility(View.VISIBLE);
			}else{
				mChargingImg.setVisibility(View.GONE);
			}
		}
	}
	
	public int getLevel(){
		return mLevel;
	}
	
	public void onDestroy(){
		super.onDestroy();
	}

}
