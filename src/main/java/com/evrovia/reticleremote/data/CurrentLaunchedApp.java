package com.evrovia.reticleremote.data;

import com.google.gson.Gson;

/**
 * The application just brought to the front on the glasses and the one it replaced, read from
 * {"currentPackage":...,"previousPackage":...}.
 */
public class CurrentLaunchedApp {

	/**
	 * Field names match the JSON keys; Gson leaves a missing key null.
	 */
	public String currentPackage;
	public String previousPackage;

	/**
	 * Malformed JSON throws a JsonParseException and empty input gives null; the caller catches
	 * both.
	 */
	public static CurrentLaunchedApp fromJson(String json) {
		return new Gson().fromJson(json, CurrentLaunchedApp.class);
	}
}
