/*
 * Shows the settings screen built from R.xml.preferences and keeps the summaries of two list
 * settings showing the chosen entry. Static helpers read and write the app's default
 * SharedPreferences, keyed by the Preference enum constant names. Each constant's default comes
 * from a string resource loaded through TheApplication. The listener is registered in onResume and
 * removed in onPause, and onResume also refreshes every summary so that changes made while paused
 * still show.
 */
package com.evrovia.reticleremote;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.util.Log;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private final static String TAG = "Preferences";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG,"OnCreate");
		super.onCreate(savedInstanceState);
		// A failed inflate is only logged, so the activity still opens.
		try {
			addPreferencesFromResource(R.xml.preferences);
		}catch (Exception e) {
			Log.e(TAG,"addPreferencesFromResource - "+ e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume()   
	{
		super.onResume();

		// Set up a listener whenever a key changes
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		// Set summaries
		updateSummaries(getPreferenceScreen());
	}

	@Override
	protected void onPause() { 
		// Unregister the change listener
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		
		super.onPause();
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Changes to keys that are not on this screen give a null preference, which has no summary.
		android.preference.Preference pref = findPreference(key);
		if (pref != null)
			setSummary(pref);
	}

	/**
	 * Walks the tree depth first: groups such as categories are recursed into, and only leaf
	 * preferences get setSummary.
	 */
	private void updateSummaries(PreferenceGroup pg) {
		for (int i=0; i < pg.getPreferenceCount(); i++) {
			android.preference.Preference p = pg.getPreference(i);
			if (p instanceof PreferenceGroup)
				updateSummaries((PreferenceGroup)p);
			else
				setSummary(p);
		}
	}

	private void setSummary(android.preference.Preference pref) {
		// A setting's XML key must equal the enum constant's name, for example
		// "PREF_CURSOR_SENSITIVITY_LEVEL", and that setting must be a ListPreference for the cast.
		// The entry label shown to the user, not the stored value, fills the format string.
		if (pref.getKey().equals(Preference.PREF_CURSOR_SENSITIVITY_LEVEL.toString())) {
			String format = getString(R.string.pref_summary_cursor_sensitivity_level);
			ListPreference listPref = (ListPreference) pref;
			String summary = String.format(format, listPref.getEntry());
			pref.setSummary(summary);
		} else if (pref.getKey().equals(Preference.PREF_MOTION_SENSITIVITY_LEVEL.toString())) {
			String format = getString(R.string.pref_summary_motion_sensitivity_level);
			ListPreference listPref = (ListPreference) pref;
			String summary = String.format(format, listPref.getEntry());
			pref.setSummary(summary);
		}
	}

	public enum Preference {
		/**
		 * The defaults are read when the enum is first used, so TheApplication.getInstance() must
		 * already return a usable instance by then.
		 */
		PREF_CURSOR_SENSITIVITY_LEVEL(TheApplication.getInstance().getString(R.string.pref_default_cursor_sensitivity_level)),
		PREF_MOTION_SENSITIVITY_LEVEL(TheApplication.getInstance().getString(R.string.pref_default_motion_sensitivity_level));
			
		private final String dflt;
		
		String getDefault() {
			return dflt;
		}
		
		Preference(String dflt) {
			this.dflt = dflt;
		}
		
		/**
		 * Matches constant names ignoring case, so "pref_cursor_sensitivity_level" finds
		 * PREF_CURSOR_SENSITIVITY_LEVEL. Any other name gives null.
		 */
		static Preference fromString(String name) {
			for (Preference p : Preference.values())
				if (p.toString().equalsIgnoreCase(name))
					return p;
			return null;
		}
	}

	public static Boolean getBooleanDefault(Preference preference) {
		// parseBoolean yields false for any text other than "true" in any case.
		return Boolean.parseBoolean(preference.getDefault());
	}

	public static String getStringDefault(Preference preference) {
		return preference.getDefault();
	}
	
	public static Integer getIntDefault(Preference preference) {
		// Throws NumberFormatException if the default resource string is not an integer.
		return Integer.parseInt(preference.getDefault());
	}

	public static String getStringValue(String name) {
		return getStringValue(Preference.fromString(name));
	}
	
	public static String getStringValue(Preference preference) {
		// An unknown name reaches here as null through fromString, so the string getter returns
		// null rather than throwing.
		if (preference == null) return null;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance());
		return prefs.getString(preference.toString(), preference.getDefault());
	}

	public static void setStringValue(String name, String value) {
		setStringValue(Preference.fromString(name), value);
	}
	
	/**
	 * There is no null guard here, so the name passed to the String overload must match a
	 * constant. commit writes synchronously on the calling thread.
	 */
	public static void setStringValue(Preference preference, String value) {
		Log.d(TAG, "setStringValue -  " + preference.toString() + ": " + value);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance());
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(preference.toString(), value);
		edit.commit();
	}
	
	public static int getIntValue(String name) {
		return getIntValue(Preference.fromString(name));
	}

	/**
	 * Values are stored as strings, so they are parsed first. If the stored value is not a string
	 * or not numeric, this falls back to reading an int entry. If that fails too, as it does for a
	 * stored string that is not a number, it returns 0. A name that is not known throws, because
	 * preference is then null.
	 */
	public static int getIntValue(Preference preference) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance());
		// A stored "3" parses to 3. An int entry of 5 makes getString throw ClassCastException, so
		// the getInt fallback returns 5.
		int ret = 0;
		try {
			String v = prefs.getString(preference.toString(), preference.getDefault());
			ret = Integer.parseInt(v);
		} catch (Exception e) {
			try {
				ret = prefs.getInt(preference.toString(), Integer.parseInt(preference.getDefault()));
			} catch (NumberFormatException | ClassCastException nfe) {
				// This logs the message of the first failure, e, not of the fallback's own
				// exception.
				Log.d(TAG, "getIntValue = " + e.getMessage());
			}
		}
		return ret;
	}
	
	public static void setIntValue(String name, int value) {
		setIntValue(Preference.fromString(name), value);
	}

	public static void setIntValue(Preference preference, int value) {
		Log.d(TAG, "setIntValue -  " + preference.toString() + ": " + value);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance());
		SharedPreferences.Editor edit = prefs.edit();
		// The int is stored as text, for example 7 as "7", so getIntValue's string path and a
		// ListPreference on the same key can read it.
		edit.putString(preference.toString(), Integer.toString(value));
		edit.commit();
	}
		
	public static Boolean getBooleanValue(Preference preference) {
		if (preference == null) return null;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance());
		// Returns null for a null preference, unlike the overload below, which needs a non-null
		// one and takes its default from the caller instead of the enum.
		return prefs.getBoolean(preference.toString(), Boolean.parseBoolean(preference.getDefault()));
	}
	
	public static Boolean getBooleanValue(Preference preference, boolean default_value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance());
		return prefs.getBoolean(preference.toString(), default_value);
	}

	public static void setBooleanValue(Preference preference, boolean value) {
		String key = preference.toString();
		Log.d(TAG, "setBooleanValue -  " + key + ": " + value);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance());
		SharedPreferences.Editor edit = prefs.edit();
		// The value is written as a boolean, so the key must be read back with getBooleanValue;
		// getString on a boolean entry throws ClassCastException.
		edit.putBoolean(key, value);
		edit.commit();
	}
}
