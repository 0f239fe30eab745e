package com.evrovia.reticleremote.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

import com.evrovia.reticleremote.R;

/**
 * Image button that writes its content description as a word centred along its bottom edge, so
 * that the word shows and hides with the button. Its bottom padding keeps the image above the word.
 */
public class WordImageButton extends ImageButton{
	
	private final Paint mWordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public WordImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWordPaint.setColor(context.getColor(R.color.white));
		mWordPaint.setTextAlign(Paint.Align.CENTER);
		// 10 sp is converted to pixels, so the word follows the user's font scale.
		mWordPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Without a content description only the image is drawn.
		CharSequence word = getContentDescription();
		if(word != null){
			// Raising the baseline by the font's bottom extent keeps descenders inside the button.
			canvas.drawText(word.toString(), getWidth() / 2f, getHeight() - mWordPaint.getFontMetrics().bottom, mWordPaint);
		}
	}

}
