/*
 * Builds rows of buttons from a JSON string and turns taps on them into app-defined action
 * commands. parse decodes the string with AdaptiveUI.fromJson, reports the app name through the
 * callback, and inflates one view per button into the upper or bottom bar, while clean empties
 * both bars and hides them again. A button with sub-buttons opens a QuickAction popup that lists
 * them, and any other button sends its own command directly. init must run before parse or clean,
 * because both use the bar views it looks up.
 */
package com.evrovia.reticleremote.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovia.reticleremote.ActivityCallback;
import com.evrovia.reticleremote.R;
import com.evrovia.reticleremote.data.buttons.AdaptiveButton;
import com.evrovia.reticleremote.data.buttons.AdaptiveButtonSet;
import com.evrovia.reticleremote.data.buttons.AdaptiveSubButton;
import com.evrovia.reticleremote.data.buttons.AdaptiveUI;
import com.evrovia.reticleremote.ui.ExtendedHorizontalScrollView;
import com.evrovia.reticleremote.ui.ExtendedRelativeLayout;
import com.evrovia.reticleremote.ui.QuickAction;

public class AppDefinedButtonController extends Controller{
	private static AppDefinedButtonController mInstance;
	HorizontalScrollView hs;
	private AdaptiveUI mAdaptiveUI;
	private LinearLayout mUpperSetLayout;
	private LinearLayout mBottomSetLayout;
	
	private View mUpperView;
	private View mBottomView;
	
	private final int BUTTON_SET_LAYOUT = R.id.button_sets;
	private final int BUTTON = R.layout.adaptive_button;
	/**
	 * Popup opened most recently; each tap on a button with sub-buttons replaces it, so clean
	 * dismisses only this latest one.
	 */
	QuickAction mQuickAction;
	int maxScrollX = 0;
	
	private AppDefinedButtonController(){
	}
	
	public static AppDefinedButtonController getInstance(){
		if(mInstance == null){
			mInstance = new AppDefinedButtonController();
		}
		return mInstance;
	}
	
	/**
	 * mUpperView and mBottomView are used without a null check, so init must already have run.
	 */
	public void clean(){
		if(mUpperSetLayout != null){
			mUpperSetLayout.removeAllViews();
		}
		if(mBottomSetLayout != null){
			mBottomSetLayout.removeAllViews();
		}
		if(mQuickAction != null){
			mQuickAction.dismiss();
		}
		mBottomView.setVisibility(View.GONE);
		mUpperView.setVisibility(View.GONE);
	}
	
	/**
	 * Each bar container has its own button_sets layout and buttonScroller, so the same ids are
	 * looked up inside each container rather than on the activity; both bars stay hidden until
	 * parse gives them a set.
	 */
	public void init(Activity activity, ActivityCallback callback){
		super.init(activity, callback);
		mUpperView = activity.findViewById(R.id.upper_app_defined_btn_set);
		mUpperSetLayout = (LinearLayout)mUpperView.findViewById(BUTTON_SET_LAYOUT);
		mUpperView.setVisibility(View.GONE);	
		
		ExtendedHorizontalScrollView scroller = (ExtendedHorizontalScrollView)mUpperView.findViewById(R.id.buttonScroller);
		setScrollerListener(mUpperView, scroller);
		mBottomView = activity.findViewById(R.id.bottom_app_defined_btn_set);
		mBottomSetLayout = (LinearLayout)mBottomView.findViewById(BUTTON_SET_LAYOUT);
		mBottomView.setVisibility(View.GONE);
		scroller = (ExtendedHorizontalScrollView)mBottomView.findViewById(R.id.buttonScroller);
		setScrollerListener(mBottomView, scroller);
	}
	
	/**
	 * The next arrow hides when the scroller reaches its right end and shows again when it leaves
	 * it, and the previous arrow does the same for the left end; INVISIBLE keeps the arrow's space
	 * so the row does not shift.
	 */
	private void setScrollerListener(final View parent, ExtendedHorizontalScrollView scroller){
		scroller.setScrollStateListener(new ExtendedHorizontalScrollView.IScrollStateListener() {
			
			@Override
			public void onScrollMostRight() {
				parent.findViewById(R.id.next).setVisibility(View.INVISIBLE);
				
			}
			
			@Override
			public void onScrollMostLeft() {
				parent.findViewById(R.id.previous).setVisibility(View.INVISIBLE);
				
			}
			
			@Override
			public void onScrollFromMostLeft() {
				parent.findViewById(R.id.previous).setVisibility(View.VISIBLE);
				
			}
			
			@Override
			public void onScrollFromMostRight() {
				parent.findViewById(R.id.next).setVisibility(View.VISIBLE);
				
			}
		});
	}
	
	
	/**
	 * Buttons are appended and never removed here, so a second call without clean adds every
	 * button again; a null string or a null parse result does nothing, and any exception is
	 * printed and swallowed, leaving the buttons added before the failure in place.
	 */
	public void parse(Context context, String buttons){
		try {
			if(buttons != null){
				mAdaptiveUI = AdaptiveUI.fromJson(buttons);
				if(mAdaptiveUI != null){
					//set current app name
					mCallback.updateCurrentAppName(mAdaptiveUI.app_name);
					AdaptiveButtonSet[] sets = mAdaptiveUI.button_sets;
					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					if (sets != null) {
						for (AdaptiveButtonSet mySet : sets) {
							if (mySet != null) {
								AdaptiveButton[] myButtons = mySet.buttons;
								if (myButtons != null) {
									// Any position other than 3, including unknown values, lands
									// in the upper bar; a bar is made visible as soon as it
									// receives a set that has a buttons array.
									LinearLayout parentView = mUpperSetLayout;
									// position 3 places the set in the bottom bar
									if (mySet.position == 3) {
										parentView = mBottomSetLayout;
										mBottomView.setVisibility(View.VISIBLE);
									} else {
										mUpperView.setVisibility(View.VISIBLE);
									}

									for (AdaptiveButton button : myButtons) {
										// Inflated without a parent, so the view is attached only
										// by the addView call below.
										ExtendedRelativeLayout newButton =(ExtendedRelativeLayout) inflater.inflate(R.layout.adaptive_button, null);
										// When a state drawable can be built from the on and off
										// resource names, the button shows an icon and hides its
										// label; on null it shows the name text instead, and
										// isText records that choice for the click handlers.
										StateListDrawable state = ImageResourceController.getInstance().createDrawableState(mContext, button.buttonRes, button.buttonRes_off);
										boolean isText = false;
										if(state != null){
											TextView txt = (TextView)newButton.findViewById(R.id.name);
											txt.setVisibility(View.GONE);
											ImageView view = (ImageView)newButton.findViewById(R.id.icon);
											view.setImageDrawable(state);
											view.setVisibility(View.VISIBLE);
										} else{
											ImageView view = (ImageView)newButton.findViewById(R.id.icon);
											view.setVisibility(View.GONE);
											TextView txt = (TextView)newButton.findViewById(R.id.name);
											txt.setText(button.name);
											isText = true;
										}
										
										//split sub-button from parent button
										if(button.sub_buttons != null){
											int size = button.sub_buttons.length;
											for(int k = 0; k < size; k++){
												// Sub-buttons take their set's position, so a
												// sub-button in a bottom set carries position 3.
												button.sub_buttons[k].position = mySet.position;
											}
											newButton.setButtons(button, button.sub_buttons, isText);
										}else{
											newButton.setButtons(button, null, isText);
										}
										
										//set onlick listener for new button
										setButtonOnClickListener(newButton);
										
										parentView.addView(newButton);
									}
								}
							}
						}
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The handler reads the parent button and sub-buttons stored on the view by setButtons, not
	 * parse's loop variables.
	 */
	private void setButtonOnClickListener(final ExtendedRelativeLayout btn){
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				AdaptiveSubButton[] subButtons = btn.getSubButtons();
				final AdaptiveButton parentBtn = btn.getParentButton();
				if(subButtons != null){
					int size = subButtons.length;
					// A new popup is built on every tap, and its items are later looked up by
					// position in the popup held in mQuickAction.
					mQuickAction = new QuickAction(mContext, 1);
					for(int i = 0; i<size; i++){
						mQuickAction.addActionItem(subButtons[i]);
					}
					mQuickAction.show(v);
					mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
						@Override
						public void onItemClick(QuickAction source, int pos, int actionId) {
							AdaptiveSubButton actionItem = mQuickAction.getActionItem(pos);
							// For example, action open with extra 5 gives
							// CMMD_APP_DEFINED_ACTION,open,5 followed by a newline; string joining
							// writes a null extra as the word null.
							String cmmd = "CMMD_APP_DEFINED_ACTION,"+  actionItem.action + "," + actionItem.extra +"\n";
							mCallback.handleAppDefinedAction(cmmd);
							mQuickAction.dismiss();
						}
				    });
					mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
						
						@Override
						public void onDismiss() {
							//reset color and icon state
							if(btn.isText()){
								TextView myTxt = (TextView)v.findViewById(R.id.name);
								myTxt.setTextColor(mContext.getResources().getColor(R.color.white));
								myTxt.setTextColor(mContext.getResources().getColor(R.color.popup_menu_text_color));
								myTxt.setBackgroundResource(R.drawable.scroller_button_default);
								myTxt.setBackgroundResource(R.drawable.scroller_button_selector);
							}else{
								if(parentBtn != null){
									ImageView icon = (ImageView) v.findViewById(R.id.icon);
									int resId = ImageResourceController.getInstance().getImageResource(parentBtn.buttonRes_off);
									if(resId != -1){
										icon.setImageResource(resId);
									}
									StateListDrawable state = ImageResourceController.getInstance().createDrawableState(mContext, parentBtn.buttonRes, parentBtn.buttonRes_off);
									icon.setImageDrawable(state);
									icon.setBackgroundResource(R.drawable.scroller_button_default);
									icon.setBackgroundResource(R.drawable.scroller_button_selector);
								}
							}
						}
					});
					// While the popup is open, the tapped button looks selected, with orange text
					// for a text button or the on image for an icon button, plus the selected
					// background; the dismiss listener above undoes this. A resource id of -1
					// leaves the current image in place.
					if(btn.isText()){
						TextView myTxt = (TextView)v.findViewById(R.id.name);
						myTxt.setTextColor(mContext.getResources().getColor(R.color.odg_orange));
						myTxt.setBackgroundResource(R.drawable.scroller_button_selected);
					}else{
						if(parentBtn != null){
							ImageView icon = (ImageView) v.findViewById(R.id.icon);
							int resId = ImageResourceController.getInstance().getImageResource(parentBtn.buttonRes);
							if(resId != -1){
								icon.setImageResource(resId);
							}
							icon.setBackgroundResource(R.drawable.scroller_button_selected);
						}
					}
				}else{
					//send the button's action command
					if(parentBtn != null){
						// A button with no sub-buttons sends its own action at once, and a null
						// parent button sends nothing.
						String cmmd = "CMMD_APP_DEFINED_ACTION,"+  parentBtn.action + "," + parentBtn.extra +"\n";
						mCallback.handleAppDefinedAction(cmmd);
					}
				}
				
			}
		});
	}
	
	public void onDestroy(){
		super.onDestroy();
		// The callback is dropped after the base cleanup, so init must run again before parse or a
		// click can send anything.
		mCallback = null;
	}
}
