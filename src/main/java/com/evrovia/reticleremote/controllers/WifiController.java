/*
 * Holds the last reported Wi-Fi state (network name, strength, speed, security and the enabled
 * flag) and draws it onto a status text, detail texts, an icon and on/off buttons. On and off
 * clicks send a "CHANGE_WIFI,1" or "CHANGE_WIFI,0" line through the callback, clear the stored
 * network data and redraw at once. Reports from elsewhere come in through the setData overloads. A
 * null or empty name is the disconnected state, and the enabled flag then decides which button is
 * highlighted. init must run before setData, which writes to the views that init finds.
 */
package com.evrovia.reticleremote.controllers;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovia.reticleremote.ActivityCallback;
import com.evrovia.reticleremote.R;

/**
 * This class holds necessary information and logic related to the Wifi
 * feature.
 * <strong>NOTE: </strong> This class is a <strong>singleton<strong> class. We
 * should avoid create instance which can cause memory leak.
 */
public class WifiController extends Controller {
	
	private static final int TXT_STATUS 	= R.id.txt_wifi_status;
	
	private static final int IMG_STATUS 	= R.id.img_wifi_status;
	
	private static final int TXT_AP_NAME 	= R.id.txt_wifi_ap_name;
	
	private static final int TXT_SPEED 		= R.id.txt_wifi_speed;
	
	private static final int TXT_SECURITY 	= R.id.txt_wifi_security;
	
	private static final int BTN_ON 		= R.id.btn_wifi_on;
	
	private static final int BTN_OFF 		= R.id.btn_wifi_off;
	
	private String mApName 					= null;
	
	private String mSpeed 					= "";
	
	private String mSecurity 				= "";
	
	private int mStrength 					= 0;
	
	private Button mBtnOn;
	
	private Button mBtnOff;
	
	private TextView mTxtStatus;
	
	private TextView mTxtApName;
	
	private TextView mTxtSpeed;
	
	private TextView mTxtSecurity;
	
	private ImageView mImgStatus;
	
	private boolean mIsEnabled 				= false;
	
	private static WifiController mInstance 	= null;
	
	/**
	 * Returns the single shared instance, creating it on the first call.
	 */
	public static WifiController getInstance() {
		if(mInstance == null) {
			mInstance = new WifiController();
		}
		
		return mInstance;
	}
	
	@Override
	public void init(Activity activity, ActivityCallback callback) {
		super.init(activity, callback);
		
		mImgStatus = (ImageView)activity.findViewById(IMG_STATUS);
		
		mBtnOn = (Button)activity.findViewById(BTN_ON);
		if(mBtnOn != null) {
			mBtnOn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					String msg = "CHANGE_WIFI" + "," +   "1" + "\n";
					// A click while already enabled sends nothing. Otherwise the view shows
					// enabled but not connected, with strength 0 and so icon_wifi_0, until a
					// report arrives.
					if(mCallback != null && !mIsEnabled) {
						mCallback.sendData(msg);
						
						mIsEnabled = true;
						
						mApName = "";
						mStrength = 0;
						mSecurity = "";
						mSpeed = "";
						setData(mApName, mStrength, mSpeed, mSecurity, mIsEnabled);
					}
				}
			});
		}
		
		mBtnOff = (Button)activity.findViewById(BTN_OFF);
		if(mBtnOff != null) {
			mBtnOff.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					String msg = "CHANGE_WIFI" + "," +  "0" + "\n";
					// Unlike the on button, this sends even when Wi-Fi is already off.
					if(mCallback != null) {
						mCallback.sendData(msg);
						
						mIsEnabled = false;
						
						mApName = "";
						mStrength = 0;
						mSecurity = "";
						mSpeed = "";
						setData(mApName, mStrength, mSpeed, mSecurity, mIsEnabled);
					}
				}
			});
		}
		
		mTxtStatus = (TextView)activity.findViewById(TXT_STATUS);
		mTxtApName = (TextView)activity.findViewById(TXT_AP_NAME);
		mTxtSpeed = (TextView)activity.findViewById(TXT_SPEED);
		mTxtSecurity = (TextView)activity.findViewById(TXT_SECURITY);
	}
	
	/**
	 * Set data for Wifi controller
	 * 
	 * @param apName
	 * @param strength
	 * @param isEnabled
	 */
	public void setData(String apName, int strength, String speed, String security, boolean isEnabled) {
		
		// The flag is stored first because the four-argument overload reads it to pick the
		// highlighted button.
		this.mIsEnabled = isEnabled;
		
		setData(apName, strength, speed, security);
	}
	
	/**
	 * 
	 * @param apName
	 * @param strength
	 * @param speed
	 * @param security
	 */
	public void setData(String apName, int strength, String speed, String security) {
		// Values are stored as given, so getApName can return null or an empty string.
		mApName = apName;
		mStrength = strength;
		mSpeed = speed;
		mSecurity = security;
		
		if(apName == null || apName.length() == 0) {
			// If the Ap's name is empty, means we are disconnected with Wifi Network
			mTxtStatus.setText("NOT CONNECTED!");
			focusText(mTxtStatus, false);
			mTxtApName.setText("");
			mTxtSpeed.setText("");
			mTxtSecurity.setText("");
			
			// With no network, the buttons follow the enabled flag alone: enabled highlights on,
			// disabled highlights off.
			if(mIsEnabled) {
				focusBtn(mBtnOn);
				unFocusBtn(mBtnOff);
			}
			else {
				unFocusBtn(mBtnOn);
				focusBtn(mBtnOff);	
			}
		}
		else {
			// Else, display Wifi network's data
			mTxtStatus.setText("CONNECTED");
			focusText(mTxtStatus, true);
			mTxtApName.setText(mApName);
			mTxtSpeed.setText(mSpeed);
			mTxtSecurity.setText(mSecurity);
			// A connected network always highlights on, whatever mIsEnabled holds.
			focusBtn(mBtnOn);
			unFocusBtn(mBtnOff);
		}
		
		// Strength maps to icon bands of 25, e.g. 80 selects icon_wifi_3; anything below 25 shows
		// icon_wifi_0.
		if(strength >= 100) {
			mImgStatus.setImageResource(R.drawable.icon_wifi_4);
		}
		else if(strength >= 75) {
			mImgStatus.setImageResource(R.drawable.icon_wifi_3);
		}
		else if(strength >= 50) {
			mImgStatus.setImageResource(R.drawable.icon_wifi_2);
		}
		else if(strength >= 25){
			mImgStatus.setImageResource(R.drawable.icon_wifi_1);
		}
		else {
			mImgStatus.setImageResource(R.drawable.icon_wifi_0);
		}
	}
	
	/**
	 * Get Wifi Network's name
	 * @return
	 */
	public String getApName() {
		// Null until the first setData call or button click.
		return this.mApName;
	}
	
	/**
	 * Get Wifi Network's strength
	 * @return
	 */
	public int getStrength() {
		return this.mStrength;
	}
	
	/**
	 * setData after destroy throws on the cleared views.
	 */
	@Override
	public void onDestroy() {		
		super.onDestroy();
	
		// Clearing these lets the activity's views be released while the shared instance lives on.
		mBtnOn = null;
		mBtnOff = null;
		mTxtStatus= null;
		mTxtApName = null;
		mTxtSpeed = null;
		mTxtSecurity = null;
		mImgStatus = null;
	}
	
	/**
	 * Colors the status text green for connected and white otherwise. Both callers pass
	 * mTxtStatus, which is the view it colors.
	 */
	private void focusText(TextView tv, boolean isGreen) {
		if(isGreen) {
			mTxtStatus.setTextColor(mContext.getResources().getColor(R.color.green));
		}
		else {
			mTxtStatus.setTextColor(mContext.getResources().getColor(R.color.white));
		}
	}
	
}
