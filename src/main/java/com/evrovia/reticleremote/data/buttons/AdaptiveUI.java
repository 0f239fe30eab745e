package com.evrovia.reticleremote.data.buttons;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The buttons an application of the glasses defines for the remote, read from
 * {"app_name":...,"button_sets":[{"position":...,"buttons":[...]}]}.
 */
public class AdaptiveUI {

	public String app_name;
	/**
	 * Null when the key is missing; each set's position decides which bar its buttons go in.
	 */
	public AdaptiveButtonSet[] button_sets;

	/**
	 * Returns null for null, empty or malformed JSON; missing keys stay null or 0.
	 */
	public static AdaptiveUI fromJson(String json) {
		try {
			return new Gson().fromJson(json, AdaptiveUI.class);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
