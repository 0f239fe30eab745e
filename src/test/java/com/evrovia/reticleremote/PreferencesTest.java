package com.evrovia.reticleremote;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Test
	public void eachSummaryShowsTheChosenEntry() {
		Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
		ListPreference cursor = (ListPreference) settings.findPreference("PREF_CURSOR_SENSITIVITY_LEVEL");
		ListPreference motion = (ListPreference) settings.findPreference("PREF_MOTION_SENSITIVITY_LEVEL");
		assertEquals("Current: Medium", cursor.getSummary().toString());
		assertEquals("Current: Medium", motion.getSummary().toString());

		cursor.setValue("5");
		motion.setValue("1");
		assertEquals("Current: Very high", cursor.getSummary().toString());
		assertEquals("Current: Very low", motion.getSummary().toString());
	}

	@Test
	public void anotherKeyOrAValueThatIsNoNumberBreaksNothing() {
		Robolectric.buildActivity(Preferences.class).setup();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putString("OTHER", "x").commit();
		prefs.edit().putString("PREF_CURSOR_SENSITIVITY_LEVEL", "high").commit();
		assertEquals(0, Preferences.getIntValue(Preferences.Preference.PREF_CURSOR_SENSITIVITY_LEVEL));
	}
}
