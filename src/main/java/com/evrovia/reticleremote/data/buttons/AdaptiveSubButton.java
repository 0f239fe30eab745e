package com.evrovia.reticleremote.data.buttons;

/**
 * One entry of a button's popup: its name and image ids as for AdaptiveButton, and the action and
 * extra it sends. The controller overwrites position with its set's position, so the popup knows
 * which bar it opens from.
 */
public class AdaptiveSubButton {

	public String name;
	public int buttonRes;
	public int buttonRes_off;
	public String action;
	public String extra;
	/**
	 * Gson leaves it 0 when the JSON has none, until the controller sets it.
	 */
	public int position;
}
