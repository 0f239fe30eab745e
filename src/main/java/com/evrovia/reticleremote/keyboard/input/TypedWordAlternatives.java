/*
 * Gives the alternatives for a word being typed. The original word is the composer's typed text,
 * and the alternatives are requested from Suggest on every call, passing the keyboard view and the
 * composer.
 */
package com.evrovia.reticleremote.keyboard.input;

import com.evrovia.reticleremote.keyboard.view.AVKeyboardView;

import java.util.List;

/**
 * Alternatives for a typed word, taken from the suggestion engine.
 */

public class TypedWordAlternatives extends WordAlternatives {

	private WordComposer word;

	protected AVKeyboardView keyboardView;
	private Suggest mSuggest;

	/**
	 * Sets only the word; keyboardView and mSuggest stay null with this constructor.
	 */
	public TypedWordAlternatives(CharSequence chosenWordIn, WordComposer word) {
		super(chosenWordIn);
		this.word = word;
	}

	public TypedWordAlternatives(CharSequence chosenWordIn,
			AVKeyboardView keyboardView, Suggest suggest, WordComposer word) {
		super(chosenWordIn);
		this.keyboardView = keyboardView;
		this.mSuggest = suggest;
		this.word = word;
	}

	@Override
	public CharSequence getOriginalWord() {
		return word.getTypedWord();
	}

	@Override
	public List<CharSequence> getAlternatives() {

		return getTypedSuggestions(word);

	}

	private List<CharSequence> getTypedSuggestions(WordComposer word) {
		// Nothing is cached, so each call queries Suggest again.
		return mSuggest.getSuggestions(keyboardView, word, false, null);
	}

	public WordComposer getWord() {
		return word;
	}

}
