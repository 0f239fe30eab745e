/*
 * Paints a whole keyboard onto a canvas, one key at a time. For each key it sets the shared
 * background drawable's state and size, moves the canvas to the key's padded position, and draws
 * the background. It then draws either the key's label text or its icon, and moves the canvas
 * back. Padding, text sizes, style, shadow and shift state are fields set through setters before
 * paint is called, while background, paint and textColor come from the parent class.
 */
package com.evrovia.reticleremote.keyboard.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.evrovia.reticleremote.keyboard.input.AVKey;

import java.util.Iterator;
import java.util.List;

public class KeyboardBackground extends AbstractPaintable {

	/**
	 * When true, paint logs the size and placement of every key drawn as an icon.
	 */
	private boolean debugging = false;

	protected List<AVKey> keys;

	protected int paddingLeft;
	protected int paddingTop;
	protected int paddingRight;
	protected int paddingBottom;
	/**
	 * keySize is the text size for one-character labels and for any label on a key with two or
	 * more codes; labelSize is used for longer labels on keys with a single code.
	 */
	protected int keySize;

	protected int labelSize;

	protected int mKeyTextStyle;

	protected int shadowColor;
	protected float shadowRadius;

	protected boolean shifted;

	private static final int ICON_PADDING = 2;

	private static final String TAG = "AVKeyboardService";

	public KeyboardBackground() {
	}

	public KeyboardBackground(List<AVKey> keys) {
		this.keys = keys;
	}

	public List<AVKey> getKeys() {
		return keys;
	}

	public void setKeys(List<AVKey> keysIn) {
		keys = keysIn;
	}

	public void setPadding(int left, int top, int right, int bottom) {

		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;

	}

	public int getKeySize() {
		return keySize;
	}

	public void setKeySize(int keySizeIn) {
		keySize = keySizeIn;
	}

	public void setKeyStyle(int keyStyleIn) {
		mKeyTextStyle = keyStyleIn;
	}

	public int getLabelSize() {
		return labelSize;
	}

	public void setLabelSize(int labelSizeIn) {
		this.labelSize = labelSizeIn;
	}

	public int getShadowColor() {
		return shadowColor;
	}

	public void setShadowColor(int shadowColorIn) {
		shadowColor = shadowColorIn;
	}

	public float getShadowRadius() {
		return shadowRadius;
	}

	public void setShadowRadius(float shadowRadiusIn) {
		shadowRadius = shadowRadiusIn;
	}

	public boolean isShifted() {
		return shifted;
	}

	public void setShifted(boolean shiftedIn) {
		shifted = shiftedIn;
	}

	/**
	 * Upper-cases a label only when shifted, the label is one or two characters long, and its
	 * first character is lowercase; for example, "a" becomes "A", while "abc" and "Done" stay
	 * unchanged.
	 */
	private CharSequence adjustCase(CharSequence label) {

		if (shifted && label != null && label.length() < 3
				&& Character.isLowerCase(label.charAt(0))) {

			return label.toString().toUpperCase();

		}

		return label;

	}

	@Override
	public void paint(Canvas canvas) {

		// The background's own padding insets the area inside which the label is centred.
		Rect padding = new Rect(0, 0, 0, 0);
		background.getPadding(padding);

		paint.setColor(textColor);

		int[] drawableState;
		AVKey key = null;

		String label;
		int[] ourDrawableState = { android.R.attr.state_single,
				android.R.attr.state_pressed };

		for (Iterator<AVKey> iterator = keys.iterator(); iterator.hasNext();) {
			key = iterator.next();
			drawableState = key.getCurrentDrawableState();

			background.setState(drawableState);

			if (key.label == null) {
				label = null;
			} else {

				label = adjustCase(key.label).toString();
			}

			// setBounds is called only when the key's size differs from the drawable's current
			// size, so consecutive keys of equal size skip it.
			Rect bounds = background.getBounds();
			if (key.width != bounds.right || key.height != bounds.bottom) {

				background.setBounds(0, 0, key.width, key.height);

			}

			// This moves the origin to the key's corner so that everything draws at 0,0; the
			// opposite translate at the end of the loop undoes it, otherwise the offsets would add
			// up across keys.
			canvas.translate(key.x + paddingLeft, key.y + paddingTop);

			background.draw(canvas);

			if (label != null) {

				// For characters, use large font. For labels like "Done", use
				// small font.
				if (label.length() > 1 && key.codes.length < 2) {
					paint.setTextSize(labelSize);
					paint.setTypeface(Typeface.DEFAULT_BOLD);
				} else {
					paint.setTextSize(keySize);
				}

				// A normal, bold or italic style overrides the typeface picked above; other values keep it.
				if (mKeyTextStyle == Typeface.NORMAL) {

					paint.setTypeface(Typeface.DEFAULT);

				} else if (mKeyTextStyle == Typeface.BOLD) {

					paint.setTypeface(Typeface.DEFAULT_BOLD);

				} else if (mKeyTextStyle == Typeface.ITALIC) {

					paint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));

				}

				// Draw a drop shadow for the text
				paint.setShadowLayer(shadowRadius, 2, 2, shadowColor);

				// Draw the text
				int x = (key.width - padding.left - padding.right) / 2
						+ padding.left;
				// Example with zero padding: a key height of 60, text size 30 and descent 6 put
				// the baseline at y = 30 + 12 = 42, which roughly centres the glyphs vertically.
				float y = (key.height - padding.top - padding.bottom) / 2
						+ (paint.getTextSize() - paint.descent()) / 2
						+ padding.top;

				canvas.drawText(label, x, y, paint);
				// Turn off drop shadow
				paint.setShadowLayer(0, 0, 0, 0);

			} else if (key.icon != null) {

				final int drawableWidth = key.getIconWidth();
				final int drawableHeight = key.getIconHeight();

				int width = drawableWidth;
				// An icon larger than the key is shrunk to the key's size minus ICON_PADDING on
				// each side; for example, a 50-wide icon on a 40-wide key is drawn 36 wide.
				if (width > key.width) {
					width = key.width - ICON_PADDING * 2;
				}

				int height = drawableHeight;
				if (height > key.height) {
					height = key.height - ICON_PADDING * 2;
				}

				// Center image, rounding down...
				int drawableX = Math.max(0, (key.width / 2 + ICON_PADDING)
						- width / 2);
				// Example: a key width of 40 and an icon width of 36 give drawableX = max(0, 20 +
				// 2 - 18) = 4.
				int drawableY = Math.max(0, (key.height / 2 + ICON_PADDING)
						- height / 2);

				canvas.translate(drawableX, drawableY);

				key.icon.setBounds(0, 0, width, height);

				key.icon.draw(canvas);

				// This returns the origin to the key's corner before the loop's final translate.
				canvas.translate(-drawableX, -drawableY);

				if (debugging) {

					Log.d(TAG, "KeyboardBackground: keycode: " + key.codes[0]
							+ " width: " + key.width + " height: " + key.height
							+ " Image width: " + key.getIconWidth()
							+ " height: " + key.getIconHeight());

					Log.d(TAG, "KeyboardBackground: Actual width: " + width
							+ " height: " + height + " drawableX: "
							+ drawableX + " drawableY: " + drawableY);

				}

			}

			canvas.translate(-key.x - paddingLeft, -key.y - paddingTop);
		}

	}

}
