package com.evrovia.reticleremote.keyboard.input;

import android.content.Context;
import android.os.LocaleList;

import java.util.Locale;

/**
 * The input languages: the locales configured on the device, in their configured order, with
 * one of them current. The first configured locale is the system locale.
 */
public class LanguageSwitcher {

	private final Locale[] mLocales;
	private final Locale mSystemLocale;
	/**
	 * Starts at the system locale, index 0.
	 */
	private int mCurrentIndex = 0;

	public LanguageSwitcher(Context context) {
		LocaleList list = context.getResources().getConfiguration().getLocales();
		// The index arithmetic below needs at least one locale.
		if (list.isEmpty()) {
			list = LocaleList.getDefault();
		}
		mLocales = new Locale[list.size()];
		for (int i = 0; i < mLocales.length; i++) {
			mLocales[i] = list.get(i);
		}
		mSystemLocale = mLocales[0];
	}

	public int getLocaleCount() {
		return mLocales.length;
	}

	public Locale getInputLocale() {
		return mLocales[mCurrentIndex];
	}

	public Locale getNextInputLocale() {
		return mLocales[(mCurrentIndex + 1) % mLocales.length];
	}

	public Locale getPrevInputLocale() {
		return mLocales[(mCurrentIndex - 1 + mLocales.length) % mLocales.length];
	}

	public Locale getSystemLocale() {
		return mSystemLocale;
	}

	/**
	 * Makes the next locale current, wrapping round after the last.
	 */
	public void next() {
		mCurrentIndex = (mCurrentIndex + 1) % mLocales.length;
	}

	public void prev() {
		// Adding the length keeps the index non-negative: with 3 locales, index 0 gives (0 - 1 +
		// 3) % 3 = 2.
		mCurrentIndex = (mCurrentIndex - 1 + mLocales.length) % mLocales.length;
	}

	/**
	 * Upper-cases the first character: "english" gives "English".
	 */
	public static String toTitleCase(String s) {
		// Empty input comes back as is; null throws.
		if (s.length() == 0) {
			return s;
		}
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

}
