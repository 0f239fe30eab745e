package com.evrovia.reticleremote.keyboard.input;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.evrovia.reticleremote.R;
import com.evrovia.reticleremote.keyboard.view.AVKeyboardView;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Suggests words from the word list in res/xml/dictionary.xml, whose entries look like
 * {@code <w f="200">the</w>}, f being the word's frequency.
 */
public class Suggest {

	private static final String TAG = "Suggest";
	private static final String TAG_WORD = "w";
	private static final String ATTR_FREQUENCY = "f";

	/**
	 * Words most frequent first, so matches come out in that order.
	 */
	private final List<String> mWords = new ArrayList<String>();
	private final List<Integer> mFrequencies = new ArrayList<Integer>();

	public Suggest(Context context) {
		XmlResourceParser parser = context.getResources().getXml(R.xml.dictionary);
		try {
			int event;
			// Any exception ends reading; the words read so far stay, so one bad entry cuts the
			// list short there.
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && TAG_WORD.equals(parser.getName())) {
					// A w tag without f makes parseInt throw, which stops reading at that entry.
					int frequency = Integer.parseInt(parser.getAttributeValue(null, ATTR_FREQUENCY));
					addWord(parser.nextText().trim(), frequency);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Cannot read the word list: " + e);
		} finally {
			parser.close();
		}
	}

	private void addWord(String word, int frequency) {
		int i = 0;
		// Inserting after every word of equal or higher frequency keeps ties in file order: with
		// 200, 100 loaded, a new 100 goes at index 2.
		while (i < mFrequencies.size() && mFrequencies.get(i) >= frequency) {
			i++;
		}
		mWords.add(i, word);
		mFrequencies.add(i, frequency);
	}

	/**
	 * Words that start with the typed letters, ignoring case, most frequent first. Each keeps the
	 * case of the typed letters, so "Th" gives "The". The typed word itself is left out unless
	 * includeTypedWord is set. The word list has no word pairs, so the previous word is not used.
	 */
	public List<CharSequence> getSuggestions(AVKeyboardView view, WordComposer word,
			boolean includeTypedWord, CharSequence prevWord) {
		List<CharSequence> suggestions = new ArrayList<CharSequence>();
		String typed = word.getTypedWord().toString();
		// Nothing typed gives no suggestions rather than the whole list.
		if (typed.length() == 0) {
			return suggestions;
		}
		for (String candidate : mWords) {
			// regionMatches fails when the candidate is shorter than the typed word, so the
			// substring below stays in range.
			if (candidate.regionMatches(true, 0, typed, 0, typed.length())
					&& (includeTypedWord || candidate.length() > typed.length())) {
				suggestions.add(typed + candidate.substring(typed.length()));
			}
		}
		return suggestions;
	}

}
