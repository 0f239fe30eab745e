/*
 * A RelativeLayout that also carries a parent AdaptiveButton, its sub-buttons and a text flag, so
 * code handling the view can read the button data back from it. setButtons stores all three
 * together. Until it is called, the getters return null, null and false.
 */
package com.evrovia.reticleremote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evrovia.reticleremote.data.buttons.AdaptiveButton;
import com.evrovia.reticleremote.data.buttons.AdaptiveSubButton;

public class ExtendedRelativeLayout extends RelativeLayout{
	
	private AdaptiveButton mParentBtn;
	private AdaptiveSubButton[] mChildBtns;
	private boolean mIsText = false;
	
	public ExtendedRelativeLayout(Context context) {
		super(context);
	}

	public ExtendedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setButtons(AdaptiveButton parent, AdaptiveSubButton[] childs, boolean isText){
		mParentBtn = parent;
		mChildBtns = childs;
		mIsText = isText;
	}
	
	public AdaptiveSubButton[] getSubButtons(){
		return mChildBtns;
	}
	
	public AdaptiveButton getParentButton(){
		return mParentBtn;
	}
	
	public boolean isText(){
		return mIsText;
	}
	
	

}
