package com.evrovia.reticleremote.data.buttons;

/**
 * One button of a bar. buttonRes and buttonRes_off are image ids known to
 * ImageResourceController (0 or an unknown id: the button shows its name instead). A button with
 * sub_buttons opens a popup of them; one without sends its own action and extra.
 */
public class AdaptiveButton {

	public String name;
	/**
	 * Field names follow the JSON keys, so keep their spelling.
	 */
	public int buttonRes;
	public int buttonRes_off;
	public String action;
	public String extra;
	/**
	 * Null when the JSON has no sub_buttons key.
	 */
	public AdaptiveSubButton[] sub_buttons;
}
