package com.evrovia.reticleremote.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evrovia.reticleremote.R;
import com.evrovia.reticleremote.keyboard.input.AVKey;
import com.evrovia.reticleremote.keyboard.input.AVKeyboard;
import com.evrovia.reticleremote.keyboard.input.KeyRow;
import com.evrovia.reticleremote.keyboard.input.LanguageSwitcher;
import com.evrovia.reticleremote.keyboard.input.Suggest;
import com.evrovia.reticleremote.keyboard.input.WordComposer;
import com.evrovia.reticleremote.keyboard.view.AVKeyboardView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AVKeyboardTest {

	private Context context;
	private AVKeyboard keyboard;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		keyboard = new AVKeyboard(context, R.xml.kbd_qwerty);
		keyboard.setup();
		keyboard.setLanguageSwitcher(new LanguageSwitcher(context), false, false);
	}

	private AVKey key(int code) {
		for (AVKey key : keyboard.getKeys()) {
			if (key.codes[0] == code) {
				return key;
			}
		}
		throw new AssertionError("no key " + code);
	}

	@Test
	public void rowsFillTheDisplayLeftToRight() {
		int display = context.getResources().getDisplayMetrics().widthPixels;
		assertEquals(4, keyboard.getRowCount());
		for (int r = 0; r < keyboard.getRowCount(); r++) {
			KeyRow row = keyboard.getRow(r);
			int end = 0;
			int sharing = 0;
			for (AVKey key : row) {
				assertTrue(key + " overlaps the key before it", key.x >= end);
				assertTrue(key + " has no width", key.width > 0);
				end = key.x + key.width + key.gap;
				if (!key.isWidthSet() || key.isFractionalWidth()) {
					sharing++;
				}
			}
			// Only the rounding of the share may be left over.
			assertTrue("row " + r + " ends at " + end, end <= display && display - end < sharing);
		}
		float density = context.getResources().getDisplayMetrics().density;
		assertEquals(Math.round(40 * density), key(-1).width);
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp-xxhdpi")
	public void spaceBarTakesItsShareOnAPhone() {
		AVKey space = key(' ');
		for (AVKey key : keyboard.getRow(3)) {
			assertTrue(key + " against the 50% space bar", key == space || 2 * key.width < space.width);
		}
		// Half the room the other keys leave, not half the display.
		assertTrue(space.width < context.getResources().getDisplayMetrics().widthPixels / 2);
	}

	@Test
	public void centreOfEachKeyHitsThatKeyAlone() {
		for (AVKey key : keyboard.getKeys()) {
			int x = key.x + key.width / 2;
			int y = key.y + key.height / 2;
			boolean near = false;
			for (int index : keyboard.getNearestKeys(x, y)) {
				near |= index == key.keyIndex;
			}
			assertTrue(key + " is not among the nearest keys", near);
			for (AVKey other : keyboard.getKeys()) {
				assertEquals(key + " / " + other, other == key, other.isTouched(x, y));
			}
		}
		AVKey q = key('q');
		assertFalse(q.isInside(q.x + q.width, q.y));
		assertFalse(q.isInside(q.x, q.y + q.height));
	}

	@Test
	public void shiftDeleteAndSpaceTakeTouchesNearThem() {
		AVKey shift = key(-1);
		int below = shift.y + shift.height + 1;
		assertFalse(shift.isInside(shift.x + 2, below));
		assertTrue(shift.isTouched(shift.x + 2, below));
		AVKey delete = key(-5);
		int y = delete.y + delete.height / 2;
		assertTrue(delete.isTouched(delete.x + delete.width, y));
		assertFalse(delete.isTouched(delete.x + 1, y));
		AVKey space = key(' ');
		assertFalse(space.isInside(space.x + 2, space.y - 1));
		assertTrue(space.isTouched(space.x + 2, space.y - 1));
	}

	@Test
	public void dragAcrossSpaceSwitchesLanguageAndTypesNothing() {
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.setLocales(new LocaleList(Locale.US, Locale.FRANCE));
		AVKeyboardView view = new AVKeyboardView(context.createConfigurationContext(config), null);
		List<Integer> codes = new ArrayList<Integer>();
		view.setOnKeyboardActionListener(codes::add);
		keyboard = view.getKeyboard();
		AVKey space = key(' ');
		AVKey w = key('w');
		touch(view, MotionEvent.ACTION_DOWN, space.x + 2, space.y + space.height / 2);
		// Across most of the bar and up onto the letters: the drag stays on the space bar.
		touch(view, MotionEvent.ACTION_MOVE, space.x + 2 + space.width * 9 / 10, w.y + w.height / 2);
		touch(view, MotionEvent.ACTION_UP, space.x + 2 + space.width * 9 / 10, w.y + w.height / 2);
		touch(view, MotionEvent.ACTION_DOWN, w.x + w.width / 2, w.y + w.height / 2);
		touch(view, MotionEvent.ACTION_UP, w.x + w.width / 2, w.y + w.height / 2);
		assertEquals(List.of((int) 'w'), codes);
	}

	private static void touch(AVKeyboardView view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void aSecondShiftLocksUntilAThird() {
		AVKeyboardView view = new AVKeyboardView(context, null);
		view.toggleShift();
		view.toggleShift();
		view.releaseShift();
		assertTrue(view.isShifted());
		view.toggleShift();
		assertFalse(view.isShifted());
	}

	@Test
	public void suggestionsStartWithTheTypedLettersMostFrequentFirst() {
		Suggest suggest = new Suggest(context);
		List<CharSequence> words = suggest.getSuggestions(null, typed("th"), false, null);
		for (CharSequence word : words) {
			assertTrue(word.toString(), word.toString().startsWith("th"));
		}
		// dictionary.xml is not in frequency order: "though" (40) comes before "those" (82) there.
		assertEquals("the", words.get(0).toString());
		assertEquals("though", words.get(words.size() - 1).toString());
		List<CharSequence> afterThe = suggest.getSuggestions(null, typed("the"), false, null);
		assertFalse(afterThe.contains("the"));
		assertTrue(afterThe.contains("then"));
	}

	private static WordComposer typed(String letters) {
		WordComposer word = new WordComposer();
		for (char c : letters.toCharArray()) {
			word.add(c);
		}
		return word;
	}

}
