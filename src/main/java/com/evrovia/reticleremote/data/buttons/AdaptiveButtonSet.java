package com.evrovia.reticleremote.data.buttons;

/**
 * A row of buttons; position 3 puts it in the bottom bar, any other value in the upper bar.
 */
public class AdaptiveButtonSet {

	public int position;
	/**
	 * Null when the JSON set has no buttons key.
	 */
	public AdaptiveButton[] buttons;
}
