/*
 * Wires the remote pad's on-screen buttons to an ActivityCallback and keeps their highlighted
 * look. The constructor finds each button by a view id from ButtonRes and attaches listeners. Most
 * of them forward straight to the callback; the input button runs switchMode, and the sensor
 * button toggles the shared DispatchSensorInfoController. switchMode reads the current mode from
 * the InputModeController singleton, sends a mode-change command through the callback, then
 * updates the singleton and the callback's mode and image. The focus and visibility methods change
 * only drawables and visibility of the buttons found at construction.
 */
package com.evrovia.reticleremote;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.evrovia.reticleremote.PadActivity.MODE;
import com.evrovia.reticleremote.controllers.DispatchSensorInfoController;
import com.evrovia.reticleremote.controllers.InputModeController;
import com.evrovia.reticleremote.predictor.MultiTouchTracker;

public class ButtonController {
	private ButtonRes mRes;
	/**
	 * Container for the button group; setVisibility and getVisibility act on it as a whole, apart
	 * from the per-button setters.
	 */
	private RelativeLayout mSectionLayout;
	private ImageButton mBtn_Launcher;
	private ImageButton mBtn_Settings;
	private ActivityCallback mCallback;
	private ImageButton mBtn_Back;
	private ImageButton mBtn_Menu;
	private ImageButton mBtn_Input;
	private ImageButton mBtn_sensor;
	
	/**
	 * View ids of the container and buttons. An id that findViewById does not find leaves that
	 * button null, and the constructor then attaches no listener to it.
	 */
	public static class ButtonRes { 
		public int sectionId;
		
		public int homeResId;
		public int backResId;
		public int menuResId;
		
		public int inputResId;
		public int launcherResId;
		public int settingResId;
		public int sensorResId;
       
    }
	
	
	public ButtonController(ButtonRes res, ActivityCallback callback, Context context, Activity activity) {
		mRes = res;
		mCallback = callback;
		
		mSectionLayout = (RelativeLayout)activity.findViewById(res.sectionId);
		
		if (mRes == null) return;
		
		mBtn_Back = (ImageButton)activity.findViewById(res.backResId);
		// A short press goes back and a long press goes home. Returning true from onLongClick
		// tells Android the press is consumed, so the click does not also fire.
		if (mBtn_Back != null) {
			mBtn_Back.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                mCallback.handleBack();
	            }
	        });
			mBtn_Back.setOnLongClickListener(new View.OnLongClickListener() {
	            public boolean onLongClick(final View view) {
	            	mCallback.handleHome();
	            	return true;
	            } 
	        });
		}		
		
		mBtn_Launcher = (ImageButton)activity.findViewById(res.launcherResId);
		if (mBtn_Launcher != null) mBtn_Launcher.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                 mCallback.handleLauncher();
            }
        });
		
		mBtn_Menu = (ImageButton)activity.findViewById(res.menuResId);
		// Same split as the back button: a short press opens the menu and a consumed long press
		// sends the long-press menu action.
		if (mBtn_Menu != null){
			mBtn_Menu.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	mCallback.handleMenu();
	            }
	        });
			mBtn_Menu.setOnLongClickListener(new View.OnLongClickListener() {
	            public boolean onLongClick(final View view) {
	            	mCallback.handleLongPressMenu();
	            	return true;
	            } 
	        });
		}
		
		mBtn_Input =(ImageButton)activity.findViewById(res.inputResId);
		// The input button does not call the callback directly; switchMode both sends the command
		// and reports the new mode back through the callback.
		if (mBtn_Input != null) mBtn_Input.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	switchMode();
            }
        });
		
		mBtn_Settings =(ImageButton)activity.findViewById(res.settingResId);
		if (mBtn_Settings != null) mBtn_Settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	mCallback.handleSetting();
            }
        });	
		
		mBtn_sensor =(ImageButton)activity.findViewById(res.sensorResId);
		if (mBtn_sensor != null) mBtn_sensor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The current state is read from the singleton on every press, so the button keeps
            	// no state of its own and stays in step if the controller is paused or resumed
            	// elsewhere.
            	if(DispatchSensorInfoController.getInstance().isSensorOn()){
            		DispatchSensorInfoController.getInstance().onPause();
            	}else{
            		DispatchSensorInfoController.getInstance().onResume();
            	}
            	
            	
            }
        });
   		
		
	} 
	
	public void unFocusLaunch(){
		if (mBtn_Launcher != null) {		
			mBtn_Launcher.setBackgroundResource(R.drawable.button_off);
			mBtn_Launcher.setImageResource(R.drawable.icon_launch_off);
		}
	}
	
	/**
	 * Highlighting launch clears the settings highlight, and focusSetting clears the launch one,
	 * so at most one of the two shows as on. The unFocus methods call nothing back, so the pair
	 * cannot loop.
	 */
	public void focusLaunch(){
		if (mBtn_Launcher != null) {
			
			mBtn_Launcher.setBackgroundResource(R.drawable.button_on);
			mBtn_Launcher.setImageResource(R.drawable.icon_launch_on);
		}
		unFocusSetting();
	}
	
	public void unFocusSetting(){
		if (mBtn_Settings != null) {					
			mBtn_Settings.setBackgroundResource(R.drawable.button_off);
			mBtn_Settings.setImageResource(R.drawable.icon_settings_off);
			
			mBtn_Back.setVisibility(View.VISIBLE);
			mBtn_Menu.setVisibility(View.VISIBLE);
			mBtn_Input.setVisibility(View.VISIBLE);	
		}	
	}
	
	/**
	 * Settings focus also hides back, menu and input with INVISIBLE, which keeps their layout
	 * space so other views do not move; unFocusSetting makes them visible again.
	 */
	public void focusSetting(){
		if (mBtn_Settings != null) {					
			mBtn_Settings.setBackgroundResource(R.drawable.button_on);
			mBtn_Settings.setImageResource(R.drawable.icon_settings_on);
			
			mBtn_Back.setVisibility(View.INVISIBLE);
			mBtn_Menu.setVisibility(View.INVISIBLE);
			mBtn_Input.setVisibility(View.INVISIBLE);		
		}
		unFocusLaunch();
	}
	
	public void setVisibility(int flag){
		mSectionLayout.setVisibility(flag);
	}
	public int getVisibility(){
		return mSectionLayout.getVisibility();
	}
	
	public void setAppLaunchVisibility(int flag){
		if(mBtn_Launcher != null){
			mBtn_Launcher.setVisibility(flag);
		}
	}
	
	public void setSettingsVisibility(int flag){
		if(mBtn_Settings != null){
		mBtn_Settings.setVisibility(flag);
		}
	}
	
	/**
	 * A mode other than these three, including null, leaves the current icon in place.
	 */
	public void setInputModeIcon(MODE setMode ){
		if(mBtn_Input != null) {
			if(setMode == MODE.CURSOR_MODE){
				mBtn_Input.setImageResource(R.drawable.icon_cursor_on);
			}
			else if(setMode == MODE.SELECTOR_MODE){
				mBtn_Input.setImageResource(R.drawable.icon_selector_on);
			}
			else if(setMode == MODE.MOTION_MODE){
				mBtn_Input.setImageResource(R.drawable.icon_motion);
			}
		}
	}
	
	public void setInputVisibility(int flag){
		if(mBtn_Input != null) {
			mBtn_Input.setVisibility(flag);
		}
	}
	
	
	public void switchMode(){
		
		// The step order depends on the device's remote service version. Above
		// TheApplication.MAJOR_VERSION it cycles CURSOR to MOTION to SELECTOR and back to CURSOR.
		// Otherwise it only toggles CURSOR and SELECTOR, and a device already in MOTION stays
		// there because that branch has no case for it.
		if (TheApplication.getInstance().mDeviceData.remote_service_version > TheApplication.MAJOR_VERSION) {
				
			if(InputModeController.getInstance().getMode() == MODE.CURSOR_MODE){
				// Builds a comma-separated line, for example "CHANGE_MODE,MOTION_MODE\n". The
				// command goes out before the local state changes, and with no callback nothing is
				// sent or changed.
				String cmmd = OdgDeviceCommands.CHANGE_MODE + ","+ OdgDeviceCommands.MOTION_MODE +"\n";
				if(mCallback!= null){
					mCallback.sendData( cmmd );
					InputModeController.getInstance().setData(MODE.MOTION_MODE);
					
					mCallback.setMode(MODE.MOTION_MODE);		
					mCallback.updateModeImage(MODE.MOTION_MODE);	
				}
			}else if(InputModeController.getInstance().getMode() == MODE.SELECTOR_MODE){
				String cmmd = OdgDeviceCommands.CHANGE_MODE + ","+ OdgDeviceCommands.CURSOR_MODE +"\n";
				
				if(mCallback!= null){
					mCallback.sendData( cmmd );
					InputModeController.getInstance().setData(MODE.CURSOR_MODE);
					
					mCallback.setMode(MODE.CURSOR_MODE);		
					mCallback.updateModeImage(MODE.CURSOR_MODE);	
				}
			}
			else if(InputModeController.getInstance().getMode() == MODE.MOTION_MODE){
				String cmmd = OdgDeviceCommands.CHANGE_MODE + ","+ OdgDeviceCommands.SELECTOR_MODE +"\n";
				
				if(mCallback!= null){
					mCallback.sendData( cmmd );
					InputModeController.getInstance().setData(MODE.SELECTOR_MODE);
					
					mCallback.setMode(MODE.SELECTOR_MODE);		
					mCallback.updateModeImage(MODE.SELECTOR_MODE);	
				}
			}
		} else {
			if(InputModeController.getInstance().getMode() == MODE.CURSOR_MODE){
				String cmmd = OdgDeviceCommands.CHANGE_MODE + ","+ OdgDeviceCommands.SELECTOR_MODE +"\n";
				if(mCallback!= null){
					mCallback.sendData( cmmd );
					InputModeController.getInstance().setData(MODE.SELECTOR_MODE);
					
					mCallback.setMode(MODE.SELECTOR_MODE);		
					mCallback.updateModeImage(MODE.SELECTOR_MODE);	
				}
			}
			else if(InputModeController.getInstance().getMode() == MODE.SELECTOR_MODE){
				String cmmd = OdgDeviceCommands.CHANGE_MODE + ","+ OdgDeviceCommands.CURSOR_MODE +"\n";
				
				if(mCallback!= null){
					mCallback.sendData( cmmd );
					InputModeController.getInstance().setData(MODE.CURSOR_MODE);
					
					mCallback.setMode(MODE.CURSOR_MODE);		
					mCallback.updateModeImage(MODE.CURSOR_MODE);
				}
			}
		}
		
		// This runs after every call, even when the mode did not change, so
		// setLastMoveEventConsumed follows each press of the input button.
		MultiTouchTracker.getInstance().setLastMoveEventConsumed();
	}
     
     
}
