/*
 * Defines string constants for mobile commands, data messages and device state fields. All but the
 * music prefix are package-private, so only classes in com.evrovia.reticleremote can use them.
 */
package com.evrovia.reticleremote;

public class DeviceCommands {
	
	// Mobile cmmd/data
	static final String CMMD_DEVICE_CHANGE_MODE = "CMMD_DEVICE_CHANGE_MODE";
	static final String CMMD_EDITABLE_TXT = "CMMD_EDITABLE_TXT";
	static final String CMMD_DEVICE_DISPLAY_KEYBOARD = "CMMD_DEVICE_DISPLAY_KEYBOARD";
	static final String CMMD_DEVICE_DISMISS_KEYBOARD = "CMMD_DEVICE_DISMISS_KEYBOARD";
	static final String CMMD_DEVICE_FORCE_SYNC = "CMMD_DEVICE_FORCE_SYNC";
	/**
	 * The value differs from the name here ("PARSE_SYNC"), so matching must use the value, not the
	 * constant's name.
	 */
	static final String CMMD_DEVICE_PARSE_SYNC = "PARSE_SYNC";
	
	/**
	 * Both video constants below begin with this prefix, so a startsWith check on it matches
	 * either. They are written out in full rather than built from the prefix, so changing the
	 * prefix does not change them.
	 */
	static final String CMMD_VIDEO_PLAYER_PREFIX = "VIDEO_PLAYER_CONTROLLER_";
	static final String CMMD_VIDEO_PLAYER_CONTROLLER_DISPLAY = "VIDEO_PLAYER_CONTROLLER_DISPLAY";
	static final String CMMD_VIDEO_PLAYER_CONTROLLER_DISMISS = "VIDEO_PLAYER_CONTROLLER_DISMISS";
	

	/**
	 * The music constants are built by concatenation. They are still compile-time constants, for
	 * example "MUSIC_PLAYER_CONTROLLER_DISPLAY", and they follow any change to this public prefix.
	 */
	public static final String CMMD_MUSIC_PLAYER_PREFIX = "MUSIC_PLAYER_CONTROLLER_";
	static final String CMMD_MUSIC_PLAYER_CONTROLLER_DISPLAY = CMMD_MUSIC_PLAYER_PREFIX + "DISPLAY";
	static final String CMMD_MUSIC_PLAYER_CONTROLLER_DISMISS = CMMD_MUSIC_PLAYER_PREFIX + "DISMISS";
	
	static final String DATA_DEVICE_INFO = "DATA_DEVICE_INFO";
	static final String DATA_ALL_APP_LIST = "DATA_ALL_APP_LIST";
	static final String DATA_RECENT_APP_LIST = "DATA_RECENT_APP_LIST";
	static final String DATA_ACTIVE_APP_LIST = "DATA_ACTIVE_APP_LIST";
	static final String DATA_LAUNCHER_APP_LIST = "DATA_LAUNCHER_APP_LIST";
	static final String DATA_LAUNCHED_ACTIVE_APP = "DATA_LAUNCHED_ACTIVE_APP";
	static final String DATA_APP_DEFINED_BUTTONS = "DATA_APP_DEFINED_BUTTONS";
	static final String DATA_REMOVE_APP_DEFINED_BUTTONS = "DATA_REMOVE_APP_DEFINED_BUTTONS";
	
	/**
	 * The DEVICE_ field values drop the DEVICE_ part of their names; for example, DEVICE_VOLUME is
	 * "VOLUME".
	 */
	static final String DEVICE_VOLUME =  "VOLUME";
	static final String DEVICE_MAX_VOLUME =  "MAX_VOLUME";
	
	static final String DEVICE_BRIGHTNESS_MODE = "BRIGHTNESS_MODE";
	static final String DEVICE_BRIGHTNESS_VALUE = "BRIGHTNESS_VALUE";
	
	static final String DEVICE_WIFI_AP = "WIFI_AP";
	static final String DEVICE_WIFI_ENABLED = "WIFI_ENABLED";
	static final String DEVICE_WIFI_SPEED = "WIFI_SPEED";
	static final String DEVICE_WIFI_STRENGTH = "WIFI_STRENGTH";
	static final String DEVICE_WIFI_SECURITY = "WIFI_SECURITY";
	
	static final String DEVICE_DISPLAY_STATE = "DISPLAY_STATE";
	static final String DEVICE_INPUT_MODE = "INPUT_MODE";
	static final String DEVICE_BATTERY_CHARGING = "BATTERY_CHARGING";
	static final String DEVICE_BATTERY_LEVEL = "BATTERY_LEVEL";
	/**
	 * Unlike the other DEVICE_ fields, this value keeps the full name as its text.
	 */
	static final String DEVICE_REMOTE_SERVICE_VERSION = "DEVICE_REMOTE_SERVICE_VERSION";
	
	static final String DEVICE_AIRPLANE_MODE = "AIRPLANE_MODE";
}
