/*
 * Shared constants for the keyboard input code: negative codes for special keys, single-bit edge
 * flags, codes for keys that type a character, and the list of keyboard layout variants.
 */
package com.evrovia.reticleremote.keyboard.input;

public interface IKeyConstants {

	/**
	 * Special keys use negative codes, so they cannot collide with character codes, which are
	 * never negative.
	 */
	public static final int KEYCODE_MODE_CHANGE = -2;
	public static final int KEYCODE_SHIFT = -1;
	public static final int KEYCODE_CANCEL = -3;
	public static final int KEYCODE_DONE = -4;
	public static final int KEYCODE_DELETE = -5;
	public static final int KEYCODE_ALT = -6;
	public static final int KEYCODE_VOICE = -102;
	public static final int KEYCODE_F1 = -103;
	public static final int KEYCODE_ALT_PUNCTUATION = -104;
	public static final int KEYCODE_LEFT_ARROW = -105;
	public static final int KEYCODE_RIGHT_ARROW = -106;
	public static final int KEYCODE_UP_ARROW = -107;
	public static final int KEYCODE_DOWN_ARROW = -108;
	public static final int KEYCODE_KEYBOARD_SELECTOR = -109;
	public static final int KEYCODE_DOT_COM = -110;

	/**
	 * Each edge flag is its own bit, so flags combine with bitwise OR; for example, EDGE_LEFT |
	 * EDGE_TOP is 0x05.
	 */
	public static final int EDGE_LEFT = 0x01;
	public static final int EDGE_RIGHT = 0x02;
	public static final int EDGE_TOP = 0x04;
	public static final int EDGE_BOTTOM = 0x08;

	/**
	 * These codes are the characters' own values; for example, the space key's code is 32.
	 */
	public static final int KEYCODE_SPACE = ' ';
	public static final int KEYCODE_PERIOD = '.';
	public static final int KEYCODE_ENTER = '\n';

	public enum KeyboardType {

		NORMAL_QWERTY, URL_QWERTY, EMAIL_QWERTY, WEB_QWERTY, NORMAL_ABC, URL_ABC,

		EMAIL_ABC, WEB_ABC, NORMAL_WITH_SETTINGS_QWERTY, URL_WITH_SETTINGS_QWERTY,

		EMAIL_WITH_SETTINGS_QWERTY, WEB_WITH_SETTINGS_QWERTY, NORMAL_SYMBOLS, SETTINGS_SYMBOLS,

		PHONE, PHONE_SYMBOLS, SYMBOLS_WITH_SHIFT, SYMBOLS_WITH_SETTINGS

	}

}
