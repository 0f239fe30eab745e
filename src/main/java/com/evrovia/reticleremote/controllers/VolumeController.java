/*
 * Tracks a remote volume level between zero and a maximum supplied from outside, and shows it on
 * up, down and mute controls, a level text and a four-step icon. Button handlers change the level
 * locally, redraw through setData(int, boolean), and send a "CHANGE_VOLUME,<level>" line through
 * the callback. Reports from elsewhere come in through setData(int, int) or setLevel. init must
 * run before any setData call, since the redraw writes to the views that init looks up.
 */
package com.evrovia.reticleremote.controllers;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovia.reticleremote.ActivityCallback;
import com.evrovia.reticleremote.R;

/**
 * This class holds necessary information and logic related to the Volume
 * feature.
 * <strong>NOTE: </strong> This class is a <strong>singleton<strong> class. We
 * should avoid create instance which can cause memory leak.
 */
public class VolumeController extends Controller{

	private static final int BTN_VOLUME_UP_RES_ID 		= R.id.btn_volume_up;
	
	private static final int BTN_VOLUME_DOWN_RES_ID 	= R.id.btn_volume_down;
	
	private static final int BTN_VOLUME_MUTE_RES_ID 	= R.id.btn_mute;
	
	private static final int TXT_VOLUME_LEVEL 			= R.id.txt_volume_level;
	
	private static final int MIN_VOLUME 				= 0;
	
	private int mLevel 									= MIN_VOLUME;
	
	private int mMaxLevel								= 0;
	
	private int mMinIncremental							= 1;
	
	private boolean mIsMute								= false;
	
	private ImageView mVolumeIcon						= null;
	
	private ImageButton mBtnUp 							= null;
	
	private ImageButton mBtnDown 						= null;
	
	private Button mBtnMute 							= null;
	
	private TextView mTxtLevel							= null;
	
	private static VolumeController mInstance 			= null;
	
	/**
	 * Returns the single shared instance, creating it on the first call; each init replaces the
	 * views it holds.
	 */
	public static VolumeController getInstance() {
		if(mInstance == null) {
			mInstance = new VolumeController();
		}
		
		return mInstance;
	}
	
	@Override
	public void init(Activity activity, ActivityCallback callback) {
		super.init(activity, callback);
		
		mVolumeIcon = (ImageView)activity.findViewById(R.id.img_volume_icon);
		
		// Initiate Volume up button
		mBtnUp = (ImageButton)activity.findViewById(BTN_VOLUME_UP_RES_ID);
		if(mBtnUp != null) {
			mBtnUp.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Steps only while below the maximum, then clamps: with level 9, maximum 10
					// and step 1 the result is 10 and "CHANGE_VOLUME,10" is sent. At the maximum a
					// click does nothing.
					if(mLevel < mMaxLevel) {
						if(mLevel >= 0) mLevel += mMinIncremental;
						
						if(mLevel > mMaxLevel) mLevel = mMaxLevel;
						
						// Raising the volume always clears mute.
						mIsMute = false;
						setData(mLevel, mIsMute);
						String msg = "CHANGE_VOLUME" + "," + mLevel + "\n";
						if(mCallback != null) mCallback.sendData(msg);
					}
					
				}
			});
		}
		
		// Initiate Volume down button
		mBtnDown = (ImageButton)activity.findViewById(BTN_VOLUME_DOWN_RES_ID);
		if(mBtnDown != null) {
			mBtnDown.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// At level zero a click does nothing. From level 1 it drops to 0 and turns
					// mute on, which also swaps in the muted icon.
					if(mLevel != MIN_VOLUME) {
						if(mLevel > 0) mLevel -= mMinIncremental;
						
						if(mLevel <= MIN_VOLUME) {
							mLevel = MIN_VOLUME;
							mIsMute = true;
						}
						else {
							mIsMute = false;
						}
						setData(mLevel, mIsMute);
						String msg = "CHANGE_VOLUME" + "," + mLevel + "\n";
						if(mCallback != null) mCallback.sendData(msg);
					}
					
					
				}
			});
		}
		
		// Initiate Mute button
		mBtnMute = (Button)activity.findViewById(BTN_VOLUME_MUTE_RES_ID);
		
		if(mBtnMute != null) {
			mBtnMute.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Nothing changes unless a callback is set; otherwise the level drops to zero
					// and the view redraws after the message is sent.
					if(mCallback != null) {
						mLevel = MIN_VOLUME;
						mIsMute = true;
						String msg = "CHANGE_VOLUME" + "," + mLevel + "\n"; 
						mCallback.sendData(msg);
						setData(mLevel, mIsMute);
					}
					
				}
			});
		}
		
		// Initiate TextView to display volume level
		mTxtLevel = (TextView)activity.findViewById(TXT_VOLUME_LEVEL);
	}
	
	/**
	 * Set data for Volume Controller
	 * @param level
	 * @param maxLevel
	 */
	public void setData(int level, int maxLevel) {
		
		this.mLevel = level;
		this.mMaxLevel = maxLevel;
		this.mMinIncremental = 1;
		
		// A level of zero means mute; a nonzero level means sound.
		if(mLevel == MIN_VOLUME) {
			mIsMute = true;
		}
		else {
			mIsMute = false;
		}
		
		// Passing the boolean mIsMute selects the redraw overload rather than this one; the step
		// was reset to one above.
		setData(mLevel, mIsMute);
	}
	
	/**
	 * 
	 * @param level
	 * @param isMute
	 */
	public void setData(int level, boolean isMute) {
		this.mLevel = level;
		this.mIsMute = isMute;
		
		// When muted, both arrows are dimmed and the mute button is highlighted, whatever the
		// level.
		if(mIsMute) {
			unFocusArrowKey(mBtnUp, true);
			unFocusArrowKey(mBtnDown, false);
			mTxtLevel.setText("");
			focusBtn(mBtnMute);	
			mVolumeIcon.setImageResource(R.drawable.icon_volume_off);
		}
		else {
			unFocusBtn(mBtnMute);
			
			// Each arrow is dimmed at its own limit, so at level 0 only up is active and at the
			// maximum only down is.
			if(level == MIN_VOLUME) {
				unFocusArrowKey(mBtnDown, false);
			}
			else {
				focusArrowKey(mBtnDown, false);
			}
			
			if(level == mMaxLevel) {
				unFocusArrowKey(mBtnUp, true);
			} 
			else {
				focusArrowKey(mBtnUp, true);
			}
			
			// The level view may not be initiated yet
			if(mTxtLevel != null)
				mTxtLevel.setText(""+level);
			
			// An integer percentage picks the icon: level 3 of maximum 10 gives 30, so
			// icon_volume_2, and the full level gives 100, so icon_volume_4.
			if(level * 100 / mMaxLevel < 25) {
				mVolumeIcon.setImageResource(R.drawable.icon_volume_1);
			}
			else if(level * 100 / mMaxLevel < 50) {
				mVolumeIcon.setImageResource(R.drawable.icon_volume_2);
			}
			else if(level * 100 / mMaxLevel < 75) {
				mVolumeIcon.setImageResource(R.drawable.icon_volume_3);
			}
			else {
				mVolumeIcon.setImageResource(R.drawable.icon_volume_4);
			}
		}
	}
	
	/**
	 * set current volume level
	 */
	public void setLevel(int level) {
		// Only the field and the text change here; mute state, arrows and icon keep their last
		// values.
		this.mLevel = level;
		if(mTxtLevel != null)
			mTxtLevel.setText(""+mLevel);
	}
	
	/**
	 * get current volume level
	 */
	public int getLevel() {
		return this.mLevel;
	}
	
	/**
	 * get mute status
	 */
	public boolean isMute() {
		return this.mIsMute;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Drops the view references so the shared instance does not hold on to the finished
		// activity's views.
		mVolumeIcon = null;
		mBtnUp = null;
		mBtnDown = null;
		mTxtLevel = null;
		mBtnMute = null;
	}
}
