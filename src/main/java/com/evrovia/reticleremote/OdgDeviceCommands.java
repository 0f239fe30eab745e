/*
 * Defines the command strings this package uses toward the device, such as the mode-change line
 * that ButtonController builds from CHANGE_MODE and a mode name. Public fields can be used from
 * other packages; the package-private ones only within com.evrovia.reticleremote.
 */
package com.evrovia.reticleremote;

public class OdgDeviceCommands {
	//Cmmd 
	public static final String CMMD_REMOTE_SENSOR_ON_CHANGE = "CMMD_REMOTE_SENSOR_ON_CHANGE";
	/**
	 * This value has no CMMD_ prefix, while the next one keeps it. The text sent is the value, not
	 * the field name.
	 */
	static final String CMMD_GET_ALL_APP_LIST = "GET_ALL_APP_LIST";	
	static final String CMMD_GET_ACTIVE_APP_LIST = "CMMD_GET_ACTIVE_APP_LIST";
	static final String CMMD_GET_HOME_LAUNCHER_APP_LIST = "CMMD_GET_HOME_LAUNCHER_APP_LIST";
	
	static final String CMMD_GET_RECENT_APP_LIST = "GET_RECENT_APP_LIST"; 
    public static final String CMMD_CREATE_REMOTE_SENSOR = "CMMD_CREATE_REMOTE_SENSOR";
    /**
     * This is the first field of the mode-change line ButtonController sends: CHANGE_MODE, a
     * comma, one of the three mode names below, then a newline.
     */
    public static final String CHANGE_MODE = "CHANGE_MODE";
    public static final String CURSOR_SELECTION = "CURSOR_SELECTION";
    
    public static final String MOTION_DIFF_MODE = "MOTION_DIFF_MODE";
    public static final String MOTION_SET_NEW_POS_MODE = "MOTION_SET_NEW_POS_MODE";
    public static final String CMMD_CHANGE_AIRPLANE_MODE = "CHANGE_AIRPLANE_MODE";
    
    public static final String CMMD_CHANGE_WIFI_MODE =  "CHANGE_WIFI";
    public static final String CMMD_CHANGE_BRIGHTNESS = "CHANGE_BRIGHTNESS";
    public static final String CMMD_CHANGE_VOLUME =  "CHANGE_VOLUME";
    public static final String CMMD_CHANGE_DISPLAY_STATE = "CHANGE_DISPLAY_STATE";
    public static final String CMMD_APP_DEFINED_ACTION = "CMMD_APP_DEFINED_ACTION";
    public static final String CMMD_SYNC_ALL = "SYNC_ALL";
    
    public static final String CMMD_NOTIF_STATUSBAR = "CMMD_NOTIF_STATUSBAR";
    /**
     * The values of both notification commands differ from their field names ("CMMD_SMS_NOTI",
     * "CMMD_PHONE_NOTI").
     */
    public static final String CMMD_NOTIF_SMS = "CMMD_SMS_NOTI";
    public static final String CMMD_NOTIF_PHONE = "CMMD_PHONE_NOTI";
	
	static final String CMMD_GET_DEVICE_SETTING_INFO = "GET_DEVICE_SETTING_INFO";
    
    static final String CMMD_DISMISS_KEYBOARD = "DISMISS_KEYBOARD";
    public static final String CHAR_CODE = "CHAR_CODE";  
    public static final String KEYCODE_CODE = "KEYCODE_CODE"; 
    public static final String MULTI_TOUCH = "MULTI_TOUCH"; 
    /**
     * These three are the only mode names switchMode puts into a CHANGE_MODE line.
     */
    public static final String MOTION_MODE = "MOTION_MODE"; 
    public static final String CURSOR_MODE = "CURSOR_MODE"; 
    public static final String SELECTOR_MODE = "SELECTOR_MODE"; 
    
    static final String CMMD_FLASH_LIGHT = "CMMD_FLASH_LIGHT";
    
 	
 	//Video player controller
 	public static final String CMMD_VIDEOPLAYER_FAST_FORWARD = "CMMD_VIDEOPLAYER_FAST_FORWARD";
 	public static final String CMMD_VIDEOPLAYER_REWIND = "CMMD_VIDEOPLAYER_REWIND";
 	public static final String CMMD_VIDEOPLAYER_PLAY = "CMMD_VIDEOPLAYER_PLAY";
 	 
 	//Music player controller
 	public static final String CMMD_MUSICPLAYER_NEXT = "CMMD_MUSICPLAYER_NEXT";
 	public static final String CMMD_MUSICPLAYER_PREVIOUS = "CMMD_MUSICPLAYER_PREVIOUS";
 	public static final String CMMD_MUSICPLAYER_PLAY = "CMMD_MUSICPLAYER_PLAY";
    
    
}
