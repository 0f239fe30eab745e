/*
 * Holds one row of keys. The second constructor reads a Row tag's key width, key height,
 * horizontal gap and vertical gap, each resolved against the keyboard's display width or height
 * and falling back to the keyboard's own default; it also reads the edge flags and mode. AVKey's
 * constructor copies these defaults for any value its own tag lacks, so a row must exist before
 * its keys. Keys are kept, and iterated, in the order added.
 */
package com.evrovia.reticleremote.keyboard.input;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.evrovia.reticleremote.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A row of keys. Its defaults, read from a Row tag or taken from the keyboard, apply to the keys
 * that give no value of their own.
 */
public class KeyRow implements Iterable<AVKey> {

	public int defaultWidth;
	public int defaultHeight;
	public int defaultHorizontalGap;
	public int verticalGap;
	public int rowEdgeFlags;
	/**
	 * Keyboard mode the row belongs to; 0 shows it in every mode.
	 */
	public int mode;

	public int rowHeight;
	public int rowWidth;

	/**
	 * Package-private so AVKey.isTouched can hand its touch test to the keyboard.
	 */
	final AVKeyboard keyboard;

	private final List<AVKey> keys = new ArrayList<AVKey>();
	private int rowIndex;
	private int displayWidth;
	private int displayHeight;

	public KeyRow(AVKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	public KeyRow(Resources res, AVKeyboard keyboard, XmlResourceParser parser) {
		this.keyboard = keyboard;
		// Sizes come from the keyboard styleable and flags from the Row styleable; each TypedArray
		// is recycled before the next is obtained.
		TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard);
		defaultWidth = AVKeyboard.getDimensionOrFraction(a, R.styleable.Keyboard_keyWidth,
				AVKeyboard.displayWidth, keyboard.defaultWidth);
		defaultHeight = AVKeyboard.getDimensionOrFraction(a, R.styleable.Keyboard_keyHeight,
				AVKeyboard.displayHeight, keyboard.defaultHeight);
		defaultHorizontalGap = AVKeyboard.getDimensionOrFraction(a,
				R.styleable.Keyboard_horizontalGap, AVKeyboard.displayWidth,
				keyboard.defaultHorizontalGap);
		verticalGap = AVKeyboard.getDimensionOrFraction(a, R.styleable.Keyboard_verticalGap,
				AVKeyboard.displayHeight, keyboard.defaultVerticalGap);
		a.recycle();
		a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_Row);
		rowEdgeFlags = a.getInt(R.styleable.Keyboard_Row_rowEdgeFlags, 0);
		// Read as a resource id, so a Row without keyboardMode gets 0.
		mode = a.getResourceId(R.styleable.Keyboard_Row_keyboardMode, 0);
		a.recycle();
	}

	public void addKey(AVKey key) {
		keys.add(key);
	}

	@Override
	public Iterator<AVKey> iterator() {
		return keys.iterator();
	}

	public int getRowSize() {
		return keys.size();
	}

	public void setRowIndex(int rowIndexIn) {
		rowIndex = rowIndexIn;
	}

	public void setDisplayWidth(int displayWidthIn) {
		displayWidth = displayWidthIn;
	}

	public void setDisplayHeight(int displayHeightIn) {
		displayHeight = displayHeightIn;
	}

	public void setRowHeight(int rowHeightIn) {
		rowHeight = rowHeightIn;
	}

	public void setRowWidth(int rowWidthIn) {
		rowWidth = rowWidthIn;
	}

}
