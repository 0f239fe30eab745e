package com.evrovia.reticleremote.data;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * The applications on the home screen of the glasses, read from
 * {"applicationList":[{"app_name":...,"package_name":...,"intent_uri":...}]}.
 */
public class HomeAppList {

	/**
	 * Named after the JSON key; Gson fills it with DeviceApplicationInfo entries, matching their
	 * fields by name.
	 */
	public List<DeviceApplicationInfo> applicationList;

	/**
	 * Returns null for null, empty or malformed JSON; a missing list leaves applicationList null.
	 */
	public static HomeAppList fromJson(String json) {
		try {
			return new Gson().fromJson(json, HomeAppList.class);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
