package com.evrovia.reticleremote.keyboard.view;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * What a painter shares: an anti-aliased paint whose text is centred on the given x, the
 * background drawable and the text colour.
 */
public abstract class AbstractPaintable implements Paintable {

	protected Paint paint;

	protected Drawable background;

	protected int textColor;

	public AbstractPaintable() {
		paint = new Paint();
		paint.setAntiAlias(true);
		// With centred alignment, drawText's x is the middle of the text, so painters pass a key's
		// centre.
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setBackground(Drawable backgroundIn) {
		background = backgroundIn;
	}

	public void setTextColor(int textColorIn) {
		textColor = textColorIn;
	}

}
