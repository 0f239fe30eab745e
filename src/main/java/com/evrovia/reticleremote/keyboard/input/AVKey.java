package com.evrovia.reticleremote.keyboard.input;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.util.Xml;

import com.evrovia.reticleremote.R;

import java.util.StringTokenizer;

/**
 * One key of an {@link AVKeyboard}: its codes, label or icon, and its place in the layout.
 */
public class AVKey {

	public enum SHIFT_STATE {
		SHIFT_OFF, SHIFT_ON, SHIFT_LOCKED
	}

	/**
	 * State sets for the key background; the checkable ones let the drawable show sticky and
	 * shift-lock keys apart from plain keys.
	 */
	private static final int[] KEY_STATE_NORMAL_ON = { android.R.attr.state_checkable,
			android.R.attr.state_checked };

	private static final int[] KEY_STATE_PRESSED_ON = { android.R.attr.state_pressed,
			android.R.attr.state_checkable, android.R.attr.state_checked };

	private static final int[] KEY_STATE_NORMAL_OFF = { android.R.attr.state_checkable };

	private static final int[] KEY_STATE_PRESSED_OFF = { android.R.attr.state_pressed,
			android.R.attr.state_checkable };

	private static final int[] KEY_STATE_NORMAL = {};

	private static final int[] KEY_STATE_PRESSED = { android.R.attr.state_pressed };

	/**
	 * The first code is the one sent on a tap. Null when the layout gives neither codes nor a
	 * label.
	 */
	public int[] codes;

	public CharSequence label;
	public Drawable icon;
	public Drawable iconPreview;
	/**
	 * The layout's keyOutputText, if any.
	 */
	public CharSequence text;
	public CharSequence popupCharacters;
	public int popupResId;

	public int x;
	public int y;
	public int width;
	public int height;
	public int gap;

	/**
	 * True when the layout gives the key a width, fixed or a percentage.
	 */
	public boolean widthSet;
	/**
	 * Percentage of the row's room left over, e.g. 50 for "50%p"; 0 for a key without one.
	 */
	public float fractionalWidth;

	public boolean sticky;

	/**
	 * On for a sticky key that is engaged, such as a locked shift.
	 */
	public boolean on;
	public boolean pressed;
	public boolean focused;

	public int keyIndex;

	private int colIndex;
	private boolean shiftLockEnabled;
	private SHIFT_STATE shiftState = SHIFT_STATE.SHIFT_OFF;

	private KeyRow parent;

	public AVKey(KeyRow parent) {
		this.parent = parent;
		// Row defaults; the layout constructor overrides those the Key tag sets.
		height = parent.defaultHeight;
		width = parent.defaultWidth;
		gap = parent.defaultHorizontalGap;
	}

	/**
	 * Reads a Key tag. A keyWidth that is a dimension is a fixed width, a fraction is a
	 * percentage, and without one the keyboard gives the key its width when it lays the row out.
	 */
	public AVKey(Resources res, KeyRow parent, int x, int y, XmlResourceParser parser) {
		this(parent);
		this.x = x;
		this.y = y;

		TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard);
		if (a.hasValue(R.styleable.Keyboard_keyWidth)) {
			widthSet = true;
			if (AVKeyboard.isFraction(a, R.styleable.Keyboard_keyWidth)) {
				// width keeps the row default here; only fractionalWidth records the percentage.
				fractionalWidth = AVKeyboard.getFraction(a, R.styleable.Keyboard_keyWidth, 100, 0);
			} else {
				// A fixed width, in pixels.
				width = AVKeyboard.getDimensionOrFraction(a, R.styleable.Keyboard_keyWidth,
						AVKeyboard.displayWidth, parent.defaultWidth);
			}
		}
		height = AVKeyboard.getDimensionOrFraction(a, R.styleable.Keyboard_keyHeight,
				AVKeyboard.displayHeight, parent.defaultHeight);
		gap = AVKeyboard.getDimensionOrFraction(a, R.styleable.Keyboard_horizontalGap,
				AVKeyboard.displayWidth, parent.defaultHorizontalGap);
		// Each TypedArray is recycled before the next is obtained and is not used afterwards.
		a.recycle();

		a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_Key);
		// The gap sits before the key, so it starts gap pixels right of the given x: x 100 and gap
		// 8 put it at 108.
		this.x += gap;
		TypedValue codesValue = new TypedValue();
		// A single number is one code; a string such as "97,65" gives several.
		a.getValue(R.styleable.Keyboard_Key_codes, codesValue);
		if (codesValue.type == TypedValue.TYPE_INT_DEC || codesValue.type == TypedValue.TYPE_INT_HEX) {
			codes = new int[] { codesValue.data };
		} else if (codesValue.type == TypedValue.TYPE_STRING) {
			codes = parseCSV(codesValue.string.toString());
		}

		// Bounds are set to the intrinsic size so the drawable can be drawn without further setup.
		iconPreview = a.getDrawable(R.styleable.Keyboard_Key_iconPreview);
		if (iconPreview != null) {
			iconPreview.setBounds(0, 0, iconPreview.getIntrinsicWidth(),
					iconPreview.getIntrinsicHeight());
		}
		popupCharacters = a.getText(R.styleable.Keyboard_Key_popupCharacters);
		popupResId = a.getResourceId(R.styleable.Keyboard_Key_popupKeyboard, 0);
		sticky = a.getBoolean(R.styleable.Keyboard_Key_isSticky, false);

		setIcon(a.getDrawable(R.styleable.Keyboard_Key_keyIcon));
		label = a.getText(R.styleable.Keyboard_Key_keyLabel);
		text = a.getText(R.styleable.Keyboard_Key_keyOutputText);

		// Without codes, the key sends the first character of its label, e.g. "q" sends 113.
		if (codes == null && !TextUtils.isEmpty(label)) {
			codes = new int[] { label.charAt(0) };
		}
		a.recycle();
	}

	private static int[] parseCSV(String value) {
		// Consecutive commas give no empty token: "97,,65" parses to {97, 65}, and a token that is
		// not a number makes parseInt throw.
		StringTokenizer st = new StringTokenizer(value, ",");
		int[] values = new int[st.countTokens()];
		for (int i = 0; st.hasMoreTokens(); i++) {
			values[i] = Integer.parseInt(st.nextToken().trim());
		}
		return values;
	}

	public KeyRow getParent() {
		return parent;
	}

	public boolean isWidthSet() {
		return widthSet;
	}

	public boolean isFractionalWidth() {
		// A width in pixels leaves fractionalWidth 0, so this is false for it.
		return fractionalWidth > 0;
	}

	/**
	 * Sets bounds to the intrinsic size, as the layout constructor does; setIconPreview does not.
	 */
	public void setIcon(Drawable iconIn) {
		icon = iconIn;
		if (icon != null) {
			icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		}
	}

	public void setIconPreview(Drawable iconPreviewIn) {
		iconPreview = iconPreviewIn;
	}

	/**
	 * 0 without an icon.
	 */
	public int getIconWidth() {
		return icon == null ? 0 : icon.getIntrinsicWidth();
	}

	public int getIconHeight() {
		return icon == null ? 0 : icon.getIntrinsicHeight();
	}

	public void setColIndex(int colIndexIn) {
		colIndex = colIndexIn;
	}

	public void setKeyIndex(int keyIndexIn) {
		keyIndex = keyIndexIn;
	}

	void enableShiftLock() {
		shiftLockEnabled = true;
	}

	public void setShiftState(SHIFT_STATE shiftStateIn) {
		shiftState = shiftStateIn;
	}

	/**
	 * Plain geometric test: the point lies within the key's bounds.
	 */
	public boolean isInside(int x, int y) {
		// Right and bottom edges are exclusive: x 100 and width 50 cover 100 to 149, so a point on
		// a shared edge belongs to one key only.
		return x >= this.x && x < this.x + width && y >= this.y && y < this.y + height;
	}

	/**
	 * The keyboard's test, which corrects the touch for the shift, delete and space keys and
	 * follows a drag across the space bar. Ask every candidate key at the same point.
	 */
	public boolean isTouched(int x, int y) {
		return parent.keyboard.isInside(this, x, y);
	}

	/**
	 * Squared distance from the key's centre.
	 */
	public int squaredDistanceFrom(int x, int y) {
		// Integer halves: a width of 51 puts the centre 25 pixels in.
		int xDist = this.x + width / 2 - x;
		int yDist = this.y + height / 2 - y;
		return xDist * xDist + yDist * yDist;
	}

	/**
	 * Drawable state for the key background: a shift key with its lock enabled or a sticky key is
	 * checkable, and checked while on.
	 */
	public int[] getCurrentDrawableState() {
		// on wins over everything else, so an engaged key always shows checked.
		if (on) {
			return pressed ? KEY_STATE_PRESSED_ON : KEY_STATE_NORMAL_ON;
		}
		if (sticky || shiftLockEnabled) {
			return pressed ? KEY_STATE_PRESSED_OFF : KEY_STATE_NORMAL_OFF;
		}
		return pressed ? KEY_STATE_PRESSED : KEY_STATE_NORMAL;
	}

	@Override
	public String toString() {
		return "AVKey code " + (codes == null ? "none" : codes[0]) + " col " + colIndex;
	}

}
