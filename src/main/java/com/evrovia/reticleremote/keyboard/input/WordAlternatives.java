package com.evrovia.reticleremote.keyboard.input;

import java.util.List;

/**
 * A word together with the words that could replace it.
 */
public abstract class WordAlternatives {

	/**
	 * Set by the constructor; subclasses may replace it.
	 */
	protected CharSequence mChosenWord;

	public WordAlternatives(CharSequence chosenWord) {
		mChosenWord = chosenWord;
	}

	public abstract CharSequence getOriginalWord();

	public abstract List<CharSequence> getAlternatives();

}
