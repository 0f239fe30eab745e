package com.evrovia.reticleremote.keyboard.input;

/**
 * The word being typed: the characters typed since the last separator.
 */
public class WordComposer {

	private final StringBuilder mTypedWord = new StringBuilder();

	public void add(int code) {
		// The cast keeps 16 bits, so only characters up to 0xFFFF come through whole.
		mTypedWord.append((char) code);
	}

	/**
	 * Removes the last character, if there is one.
	 */
	public void deleteLast() {
		if (mTypedWord.length() > 0) {
			mTypedWord.deleteCharAt(mTypedWord.length() - 1);
		}
	}

	public void reset() {
		mTypedWord.setLength(0);
	}

	public int size() {
		return mTypedWord.length();
	}

	public CharSequence getTypedWord() {
		// A new String, so later typing does not change what the caller holds.
		return mTypedWord.toString();
	}

}
