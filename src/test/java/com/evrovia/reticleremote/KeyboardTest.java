/*
 * Opens the pad's keyboard by having the glasses send the display command, then taps keys with
 * touch events at their centres and reads back the lines the pad sends. Helpers look up keys by
 * label or code, collect the lines received since a given count, and read the word strip. That
 * strip is found as the first child of the view that sits just before the keyboard in its parent.
 */
package com.evrovia.reticleremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evrovia.reticleremote.keyboard.input.AVKey;
import com.evrovia.reticleremote.keyboard.view.AVKeyboardView;
import com.evrovia.reticleremote.stubs.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

	private Host host;
	private AVKeyboardView view;

	/** Starts the pad and lets the glasses ask for the keyboard; returns the keyboard area. */
	private View open(String line) throws Exception {
		host = new Host(true);
		PadActivity pad = host.start();
		host.glasses.send(line);
		host.settle();
		view = (AVKeyboardView) pad.findViewById(R.id.keyboardview);
		assertTrue(view.getWidth() > 0);
		return (View) view.getParent();
	}

	/** The key with that label (a String) or code (an Integer) on the keyboard shown. */
	private AVKey key(Object labelOrCode) {
		for (AVKey key : view.getKeyboard().getKeys()) {
			// A key matches on its label text or on its first code. An Integer never equals a
			// String label, so key(10) can only match the key whose first code is 10.
			if (labelOrCode.equals(key.label == null ? null : key.label.toString())
					|| labelOrCode.equals(key.codes[0])) {
				return key;
			}
		}
		throw new AssertionError("no key " + labelOrCode);
	}

	/** Taps the keys at their centres, as a finger would; returns the lines they sent. */
	private List<String> tap(Object... keys) {
		int before = host.glasses.received().size();
		for (Object k : keys) {
			AVKey key = key(k);
			// Padding is added because key positions are relative to the keyboard's content area
			// rather than to the view's edge.
			float x = view.getPaddingLeft() + key.x + key.width / 2;
			float y = view.getPaddingTop() + key.y + key.height / 2;
			long now = SystemClock.uptimeMillis();
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
				// Down and up use the same time and point, so each key receives one tap with no
				// movement between the two events.
				MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
				view.dispatchTouchEvent(event);
				event.recycle();
			}
			// Settling after every key lets a shift or layout switch take effect before the next
			// key is looked up on the keyboard now shown.
			host.settle();
		}
		return since(before);
	}

	private List<String> since(int before) {
		List<String> lines = host.glasses.received();
		// subList is a view backed by the received list, so the result is copied to stay fixed.
		return new ArrayList<>(lines.subList(before, lines.size()));
	}

	/** The words in the strip above the keys. */
	private List<TextView> alternatives() {
		ViewGroup area = (ViewGroup) view.getParent();
		// This relies on the strip's container sitting immediately before the keyboard view;
		// reordering those views would break the lookup.
		ViewGroup strip = (ViewGroup) ((ViewGroup) area.getChildAt(area.indexOfChild(view) - 1)).getChildAt(0);
		List<TextView> words = new ArrayList<>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			words.add((TextView) strip.getChildAt(i));
		}
		return words;
	}

	/** Taps a word in the strip; returns the lines it sent. */
	private List<String> choose(String word) {
		int before = host.glasses.received().size();
		for (TextView alternative : alternatives()) {
			if (alternative.getText().toString().equals(word)) {
				alternative.performClick();
				host.settle();
				return since(before);
			}
		}
		throw new AssertionError(word + " is not among the alternatives");
	}

	@Test
	public void keysTypeIntoTheGlassesAndDoneHidesTheKeyboard() throws Exception {
		View area = open("CMMD_DEVICE_DISPLAY_KEYBOARD," + EditorInfo.IME_ACTION_GO);
		assertEquals(View.VISIBLE, area.getVisibility());
		assertEquals("Go", key(10).label.toString());

		// Shift (-1) capitalises only the next letter: "h" sends 104 and "i" sends 73, the code of
		// "I".
		assertEquals(List.of("CHAR_CODE,104", "CHAR_CODE,73"), tap("h", -1, "i"));
		// Non-character keys send a key-down (0) and a key-up (1) of an Android keycode: 67 for
		// delete, 66 for enter, 21 and 22 for left and right.
		assertEquals(List.of("KEYCODE_CODE,0,67", "KEYCODE_CODE,1,67"), tap(-5));
		assertEquals(List.of("KEYCODE_CODE,0,66", "KEYCODE_CODE,1,66", "KEYCODE_CODE,0,21",
				"KEYCODE_CODE,1,21", "KEYCODE_CODE,0,22", "KEYCODE_CODE,1,22"), tap(10, -105, -106));
		// The layout-switch keys send nothing of their own; only the digit or letter tapped after
		// them is sent.
		assertEquals(List.of("CHAR_CODE,49"), tap("123", "1"));
		assertEquals(List.of("CHAR_CODE,97"), tap("ABC", "a"));

		// Done (-4) sends one dismiss line and hides the keyboard area; the glasses' display and
		// dismiss commands then show and hide it again.
		assertEquals(List.of("DISMISS_KEYBOARD"), tap(-4));
		assertEquals(View.GONE, area.getVisibility());
		host.glasses.send("CMMD_DEVICE_DISPLAY_KEYBOARD");
		host.settle();
		assertEquals(View.VISIBLE, area.getVisibility());
		host.glasses.send("CMMD_DEVICE_DISMISS_KEYBOARD");
		host.settle();
		assertEquals(View.GONE, area.getVisibility());
	}

	@Test
	public void typedLettersShowAlternativesAndATapCompletesTheWord() throws Exception {
		open("CMMD_DEVICE_DISPLAY_KEYBOARD");
		tap("t", "h");
		assertEquals("the", alternatives().get(0).getText().toString());
		// Choosing "the" after typing "th" sends only the missing "e" (101) and empties the strip.
		assertEquals(List.of("CHAR_CODE,101"), choose("the"));
		assertTrue(alternatives().isEmpty());

		// A deleted letter leaves the rest of the word; a shifted first letter keeps its case.
		tap(-1, "t", "h", "e", -5);
		// After shift and "t", "h", "e", delete, the word is "Th", so choosing "They" sends only
		// "e" and "y".
		assertEquals(List.of("CHAR_CODE,101", "CHAR_CODE,121"), choose("They"));

		// Typing punctuation after a letter leaves no alternatives in the strip.
		tap("t", ".");
		assertTrue(alternatives().isEmpty());
	}
}
