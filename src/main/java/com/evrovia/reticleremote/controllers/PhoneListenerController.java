package com.evrovia.reticleremote.controllers;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.evrovia.reticleremote.ActivityCallback;
import com.evrovia.reticleremote.R;
import com.evrovia.reticleremote.background.IBackgroundConnectService;

/**
 * This class holds necessary information and logic related to the Phone Listener
 * feature.
 * <strong>NOTE: </strong> This class is a <strong>singleton<strong> class. We
 * should avoid create instance which can cause memory leak.
 */
public class PhoneListenerController extends Controller {
	
	private final static int FORWARD_NOTIFICATION_BTN 				= R.id.btn_forward_noti;
	
	private boolean mToForwardNotification							= false;
	
	Button mNotificationBtn;
	
	private IBackgroundConnectService mIService 					= null;
	
	private static PhoneListenerController mInstance 				= null;
	
	/**
	 * Lazily creates the shared instance on first call; there is no locking, so this relies on
	 * being called from a single thread such as the UI thread.
	 */
	public static PhoneListenerController getInstance() {
		if(mInstance == null) {
			mInstance = new PhoneListenerController();
		}
		
		return mInstance;
	}
	
	/**
	 * Keeps only the application context, so the singleton holds the button but not the activity
	 * itself. Calling init again rebinds the button and listener to the new activity's view.
	 */
	public void init(Activity activity, final ActivityCallback callback) {
		this.mContext = activity.getApplicationContext();
		mNotificationBtn = (Button)activity.findViewById(FORWARD_NOTIFICATION_BTN);
		mNotificationBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// User clicks to allow displaying notification
				String enabledListeners = Settings.Secure.getString(mContext.getContentResolver(), "enabled_notification_listeners");
				// The second lookup repeats the same query, so a null result still leads to the
				// settings screen below.
				if(enabledListeners == null) {
					enabledListeners = Settings.Secure.getString(mContext.getContentResolver(), 
													   "enabled_notification_listeners");	
				}
				
				boolean isEnable = false;
				if(enabledListeners != null) {
					// Access counts as granted when the package name appears anywhere in the
					// stored listener list.
					isEnable = enabledListeners.contains(mContext.getPackageName());
					if(isEnable) {
						// As the app's access is enabled, toggle mode to forward the notification
						mToForwardNotification = !mToForwardNotification;
						displayText();
					} 
					else {
						// Go to setting to allow the app's access
						Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
	                    // Needed because the intent is started from the application context rather
	                    // than an activity.
	                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    mContext.startActivity(intent);
					}
				} 
				else {
					// Go to setting to allow the app's access
					Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
				}
			}
		});
		
		// Display proper text
		displayText();
		
	}
	
	public void setService(IBackgroundConnectService iService) {
		this.mIService = iService;
	}
	
	/**
	 * Display button's text
	 */
	private void displayText() {
		// Display proper text
		if(mToForwardNotification) {
			mNotificationBtn.setText(mContext.getResources().getString(R.string.txt_stop_notification));
		}
		else {
			mNotificationBtn.setText(mContext.getResources().getString(R.string.txt_forward_notification));
		}
	}
	
	/**
	 * Set to forward notification
	 * @param toFwd
	 */
	public void setToForwardNotification(boolean toFwd) {
		mToForwardNotification = toFwd;
		if(mNotificationBtn != null) {
			displayText();
		}
	}
	
	/**
	 * Get forward notification mode
	 * @return
	 */
	public boolean getToForwardNotification() {
		return mToForwardNotification;
	}
	
	/**
	 * Forward SMS notification
	 * @param extraString
	 */
	public void forwardSms(String extraString) {
		
		// Each message is one line: a command tag, a comma, the payload, then a newline, e.g.
		// "CMMD_SMS_NOTI,hello\n".
		String msg = "CMMD_SMS_NOTI" + "," +  extraString + "\n";
		
		// Nothing is sent unless the user turned forwarding on with the button or through
		// setToForwardNotification.
		if(mToForwardNotification) {

			Intent intent = new Intent("com.evrovia.reticleremote_NOTIFCATION");
			// Restricting the broadcast to this package keeps notification text from reaching
			// other apps.
			intent.setPackage(mContext.getPackageName());
			intent.putExtra("NOTIFICATION", msg);
			mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * Forward incoming phone call notification
	 * @param extraString
	 */
	public void forwardPhoneCall(String extraString) {
		
		// Same line format as forwardSms, with the phone call tag.
		String msg = "CMMD_PHONE_NOTI" + "," + extraString + "\n";
		
		if(mToForwardNotification) {
			
			Intent intent = new Intent("com.evrovia.reticleremote_NOTIFCATION");
			intent.setPackage(mContext.getPackageName());
			intent.putExtra("NOTIFICATION", msg);
			mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * Forward status bar notification
	 * @param extraString
	 */
	public void forwardNotification(String extraString) {
		// Same line format as forwardSms, with the status bar tag.
		String msg = "CMMD_NOTIF_STATUSBAR" + "," + extraString + "\n";
		
		if(mToForwardNotification) {
			
			Intent intent = new Intent("com.evrovia.reticleremote_NOTIFCATION");
			intent.setPackage(mContext.getPackageName());
			intent.putExtra("NOTIFICATION", msg);
			mContext.sendBroadcast(intent);
		}
	}

}
