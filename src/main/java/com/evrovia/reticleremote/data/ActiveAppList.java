package com.evrovia.reticleremote.data;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * One running application of the glasses; a list of them is read from
 * [{"packageName":...},...].
 */
public class ActiveAppList {

	/**
	 * Gson fills this from the JSON key of the same name, so renaming the field breaks parsing.
	 */
	public String packageName;

	/**
	 * Returns null for null, empty or malformed JSON.
	 */
	public static ActiveAppList[] fromJson(String json) {
		try {
			return new Gson().fromJson(json, ActiveAppList[].class);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
