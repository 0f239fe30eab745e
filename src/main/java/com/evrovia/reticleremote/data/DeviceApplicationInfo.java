package com.evrovia.reticleremote.data;

/**
 * One application of the glasses as the launcher lists show it: its name, its package and, for
 * home screen entries, the intent URI that launches it. Any of the three may be null.
 */
public class DeviceApplicationInfo {

	/**
	 * Field names match the JSON keys of HomeAppList, so keep the underscores.
	 */
	public String app_name;
	public String package_name;
	public String intent_uri;

	public DeviceApplicationInfo(String appName, String packageName,
			String intentUri) {
		app_name = appName;
		package_name = packageName;
		intent_uri = intentUri;
	}

	/**
	 * Copies the three fields, so later edits of the copy leave the original alone.
	 */
	public DeviceApplicationInfo(DeviceApplicationInfo info) {
		// A null info throws a NullPointerException.
		this(info.app_name, info.package_name, info.intent_uri);
	}
}
