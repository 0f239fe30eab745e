package com.evrovia.reticleremote.keyboard.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evrovia.reticleremote.R;
import com.evrovia.reticleremote.keyboard.input.AVKey;
import com.evrovia.reticleremote.keyboard.input.AVKeyboard;
import com.evrovia.reticleremote.keyboard.input.LanguageSwitcher;

import java.util.List;

/**
 * Shows the letters (res/xml/kbd_qwerty) or the symbols (res/xml/kbd_symbols) keyboard, paints
 * its keys through {@link KeyboardBackground} and hands the code of a tapped key to the listener.
 * A drag across the space bar switches the input language when the device has several.
 */
public class AVKeyboardView extends View {

	public interface OnKeyboardActionListener {

		public void onKey(int primaryCode);

	}

	private final AVKeyboard mQwertyKeyboard;
	private final AVKeyboard mSymbolsKeyboard;
	private AVKeyboard mKeyboard;

	private final LanguageSwitcher mLanguageSwitcher;
	private final KeyboardBackground mKeyboardBackground = new KeyboardBackground();

	private OnKeyboardActionListener mListener;

	/**
	 * The key under the finger, drawn pressed.
	 */
	private AVKey mPressedKey;

	public AVKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = context.getResources();
		mLanguageSwitcher = new LanguageSwitcher(context);
		mKeyboardBackground.setBackground(res.getDrawable(R.drawable.btn_keyboard_key));
		mKeyboardBackground.setTextColor(res.getColor(R.color.odgkeyboard_key_color_white));
		mKeyboardBackground.setKeySize(res.getDimensionPixelSize(R.dimen.key_text_size));
		mKeyboardBackground.setLabelSize(res.getDimensionPixelSize(R.dimen.key_label_text_size));
		mQwertyKeyboard = createKeyboard(R.xml.kbd_qwerty);
		mSymbolsKeyboard = createKeyboard(R.xml.kbd_symbols);
		// Only after both keyboards exist, since setKeyboard needs one to show.
		setKeyboard(mQwertyKeyboard);
	}

	private AVKeyboard createKeyboard(int xmlLayoutResId) {
		AVKeyboard keyboard = new AVKeyboard(getContext(), xmlLayoutResId);
		keyboard.setup();
		keyboard.setLanguageSwitcher(mLanguageSwitcher, false, false);
		// Draws the space bar, with the language name when there is one to show.
		keyboard.setColorOfSymbolIcons(false, false);
		return keyboard;
	}

	public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
		mListener = listener;
	}

	public AVKeyboard getKeyboard() {
		return mKeyboard;
	}

	public void setKeyboard(AVKeyboard keyboard) {
		// Clears the pressed mark first so no key of the old keyboard stays drawn pressed.
		press(null);
		mKeyboard = keyboard;
		mKeyboardBackground.setKeys(keyboard.getKeys());
		mKeyboardBackground.setShifted(keyboard.isShifted());
		// The two keyboards may differ in size, and onMeasure takes it from the current one.
		requestLayout();
		invalidate();
	}

	/**
	 * Swaps the letters for the symbols and back.
	 */
	public void toggleSymbols() {
		setKeyboard(mKeyboard == mQwertyKeyboard ? mSymbolsKeyboard : mQwertyKeyboard);
	}

	/**
	 * Relabels the enter key of both keyboards for an EditorInfo action.
	 */
	public void setImeOptions(int options) {
		// Both keyboards, so the enter key label survives toggleSymbols.
		mQwertyKeyboard.setImeOptions(getResources(), options);
		mSymbolsKeyboard.setImeOptions(getResources(), options);
		invalidate();
	}

	public boolean isShifted() {
		return mKeyboard.isShifted();
	}

	/**
	 * Shift key: off goes on, on goes locked, locked goes off.
	 */
	public void toggleShift() {
		// Locked is tested before shifted so the third press turns shift off.
		if (mKeyboard.isShiftLocked()) {
			mKeyboard.setShifted(false);
		} else if (mKeyboard.isShifted()) {
			mKeyboard.setShiftLocked(true);
		} else {
			mKeyboard.setShifted(true);
		}
		// The background keeps its own shifted flag, synced after every change.
		mKeyboardBackground.setShifted(mKeyboard.isShifted());
		invalidate();
	}

	/**
	 * After a character: a shift that is on but not locked goes off.
	 */
	public void releaseShift() {
		// Redraws only when setShifted reports true.
		if (!mKeyboard.isShiftLocked() && mKeyboard.setShifted(false)) {
			mKeyboardBackground.setShifted(false);
			invalidate();
		}
	}

	/**
	 * True when the popup characters of the key start with a digit.
	 */
	public static boolean isNumberAtLeftmostPopupChar(AVKey key) {
		// Only the first character is tested: "1!" gives true, "!1" false.
		return key.popupCharacters != null && key.popupCharacters.length() > 0
				&& isDigit(key.popupCharacters.charAt(0));
	}

	/**
	 * Only the last character is tested: "!1" gives true, "1!" false.
	 */
	public static boolean isNumberAtRightmostPopupChar(AVKey key) {
		return key.popupCharacters != null && key.popupCharacters.length() > 0
				&& isDigit(key.popupCharacters.charAt(key.popupCharacters.length() - 1));
	}

	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Minimum keyboard size plus padding; an exact or at-most spec from the parent overrides
		// it through resolveSize.
		int width = mKeyboard.getMinWidth() + getPaddingLeft() + getPaddingRight();
		int height = mKeyboard.getHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Padding is passed at every draw, so the painter always uses the current values.
		mKeyboardBackground.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
				getPaddingBottom());
		mKeyboardBackground.paint(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Keys are laid out from the padding corner: a touch at 30 with left padding 10 is at 20.
		int x = (int) event.getX() - getPaddingLeft();
		int y = (int) event.getY() - getPaddingTop();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// DOWN and MOVE only move the pressed mark; the key goes out on UP, so the key under
			// the finger when it lifts is the one sent.
			press(findKey(x, y));
			break;
		case MotionEvent.ACTION_UP:
			AVKey key = findKey(x, y);
			// Read before keyReleased, which clears the space bar drag.
			int direction = mKeyboard.getLanguageChangeDirection();
			mKeyboard.keyReleased();
			press(null);
			// A language drag replaces the key press, so the space bar sends no code then.
			if (direction != 0) {
				switchLanguage(direction);
			} else if (key != null && mListener != null) {
				mListener.onKey(key.codes[0]);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel sends nothing and drops any space bar drag.
			mKeyboard.keyReleased();
			press(null);
			break;
		}
		// Always consumed, so after DOWN the view gets the rest of the gesture.
		return true;
	}

	/**
	 * The key the keyboard places the touch on, or null. The pressed key is asked first so it
	 * keeps a touch that stays on it, a drag across the space bar included.
	 */
	private AVKey findKey(int x, int y) {
		if (mPressedKey != null && mPressedKey.isTouched(x, y)) {
			return mPressedKey;
		}
		List<AVKey> keys = mKeyboard.getKeys();
		// Only the keys the keyboard lists near the point are tried, in its order; the first that
		// takes the touch wins.
		for (int index : mKeyboard.getNearestKeys(x, y)) {
			AVKey key = keys.get(index);
			// The pressed key was already asked above.
			if (key != mPressedKey && key.isTouched(x, y)) {
				return key;
			}
		}
		return null;
	}

	private void press(AVKey key) {
		// Redraws only when the pressed key changes, so a MOVE within one key costs no redraw.
		if (key != mPressedKey) {
			if (mPressedKey != null) {
				mPressedKey.pressed = false;
			}
			if (key != null) {
				key.pressed = true;
			}
			mPressedKey = key;
			invalidate();
		}
	}

	/**
	 * A drag to the right brings the next language, to the left the previous one.
	 */
	private void switchLanguage(int direction) {
		if (direction > 0) {
			mLanguageSwitcher.next();
		} else {
			mLanguageSwitcher.prev();
		}
		for (AVKeyboard keyboard : new AVKeyboard[] { mQwertyKeyboard, mSymbolsKeyboard }) {
			// Both keyboards are updated so the space bar shows the new language on either.
			keyboard.setLanguageSwitcher(mLanguageSwitcher, false, false);
			keyboard.setColorOfSymbolIcons(false, false);
		}
		invalidate();
	}

}
