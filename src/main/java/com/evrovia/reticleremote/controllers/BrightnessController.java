/*
 * Lets the user pick screen brightness either as an automatic variant (brighter, normal, dimmer)
 * or as a manual step from 10% to 100%, and sends the choice as a CHANGE_BRIGHTNESS command. It
 * also shows values reported back through setData. Both lists read the shared fields mMode,
 * mVariant and mLevel, and each adapter's getView colours a row orange when it matches them, so
 * every change is followed by notifyDataSetChanged on both adapters. The Manual and Auto buttons
 * only switch which list is visible; a command goes out only when a row is tapped. init must run
 * before setData, which uses the lists.
 */
package com.evrovia.reticleremote.controllers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovia.reticleremote.ActivityCallback;
import com.evrovia.reticleremote.R;

public class BrightnessController extends Controller{
	private int mMode;
	/**
	 * -1 means nothing is selected, so no row of that list is highlighted; mVariant holds a
	 * VARIANCE value, not a row index.
	 */
	private int mVariant = -1;
	/**
	 * Row index into manual_list_values: 0 for 10% through 9 for 100%.
	 */
	private int mLevel = -1;

	private ListView mAutoList;
	private ListView mManualList;
	private final static String[] auto_list_values = { "Brighter", "Normal",
		"Dimmer" };
	private final static String[] manual_list_values = { "10%", "20%", "30%",
		"40%", "50%", "60%", "70%", "80%", "90%", "100%" };
	
	private LinearLayout mBrightnessBtnSection;
	private Button mBtnManual;
	private Button mBtnAuto;


	private static BrightnessController mInstance;

	private static final int MIN = 0;
	/**
	 * Values sent for the automatic variants and stored in mVariant; changeTextColor maps 150, 100
	 * and 50 back to rows 0, 1 and 2.
	 */
	private static final int VARIANCE_BRIGHT = 150;
	private static final int VARIANCE_NORMAL = 100;
	private static final int VARIANCE_DIM = 50;

	private static final int BTN_DOWN_RES_ID = R.id.btn_brightness_down;
	private static final int BTN_UP_RES_ID = R.id.btn_brightness_up;
	private static final int TXT_LEVEL_RES_ID = R.id.txt_brightness_level;
	private static final int IMG_BR_STATUS = R.id.img_brightness_status;
	
	private static final int BTN_BR_MANUAL_RES_ID = R.id.brightness_btn_manual;
	private static final int BTN_BR_AUTO_RES_ID = R.id.brightness_btn_auto;
	private static final int LISTVIEW_AUTO_RES_ID = R.id.auto_list;
	private static final int LISTVIEW_MANUAL_RES_ID = R.id.manual_list;
	


	/**
	 * Used both as the mode number in commands and as the list type passed to changeTextColor.
	 */
	private static final int SCREEN_BRIGHTNESS_MODE_MANUAL = 0;
	private static final int SCREEN_BRIGHTNESS_MODE_AUTOMATIC = 1;

	ArrayAdapter<String> mAutoAdapter;
	ArrayAdapter<String> mManualAdapter;

	public static BrightnessController getInstance() {
		if (mInstance == null) {
			mInstance = new BrightnessController();
		}
		return mInstance;
	}

	public void init(Activity activity, ActivityCallback callback) {
		super.init(activity, callback);

		//initialize for brightness header
		mBrightnessBtnSection =(LinearLayout) activity.findViewById(R.id.brightness_btn_sections);
		//initialize for auto mode
		mAutoList = (ListView)activity.findViewById(LISTVIEW_AUTO_RES_ID);
		mAutoAdapter = new ArrayAdapter<String>(activity, 
				R.layout.brightness_list_item,
				android.R.id.text1,auto_list_values){
            @Override
            public View getView(int position, View convertView,
                          ViewGroup parent) {
                     View view =super.getView(position, convertView, parent);
                     TextView text = (TextView)view.findViewById(android.R.id.text1);
                     changeTextColor(text, position, SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                     return view;
                    }
                };
                    
		mAutoList.setAdapter(mAutoAdapter);
		// Only the auto list starts hidden; the manual list keeps whatever visibility the layout
		// gives it.
		mAutoList.setVisibility(View.GONE);
		mAutoList.setOnItemClickListener(new ListView.OnItemClickListener(){

						@Override
						public void onItemClick(AdapterView parentView,
								View childView, int position, long id) {
							// Clearing mLevel removes the manual highlight; executeCommand sets
							// mVariant from the tapped row before both lists redraw.
							mMode = SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
							mLevel = -1;
							executeCommand(mMode, position);
							mAutoAdapter.notifyDataSetChanged();
							mManualAdapter.notifyDataSetChanged();
						}
					});
		
		//initialize for manual mode
		mManualList = (ListView)activity.findViewById(LISTVIEW_MANUAL_RES_ID);
		mManualAdapter = new ArrayAdapter<String>(activity, 
				R.layout.brightness_list_item,
				android.R.id.text1,
                manual_list_values){
            @Override
            public View getView(int position, View convertView,
                          ViewGroup parent) {
                     View view =super.getView(position, convertView, parent);
                     TextView text = (TextView)view.findViewById(android.R.id.text1);
                     changeTextColor(text, position, SCREEN_BRIGHTNESS_MODE_MANUAL);
                     return view;
                    }
                };
		
		mManualList.setAdapter(mManualAdapter);
		mManualList.setOnItemClickListener(new ListView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView parentView,
							View childView, int position, long id) {
						// Clearing mVariant removes the automatic highlight, so only the tapped
						// manual row stays orange.
						mVariant = -1;
						mMode = SCREEN_BRIGHTNESS_MODE_MANUAL;
						mLevel = position;
						executeCommand(mMode, position);
						mManualAdapter.notifyDataSetChanged();
						mAutoAdapter.notifyDataSetChanged();
					}
				});

		mBtnManual = (Button) activity
		.findViewById(BTN_BR_MANUAL_RES_ID);
		if (mBtnManual != null) {
			mBtnManual.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mManualList.setVisibility(View.VISIBLE);
					mAutoList.setVisibility(View.GONE);
				}
			});
		}

		mBtnAuto = (Button) activity
		.findViewById(BTN_BR_AUTO_RES_ID);
		if (mBtnAuto != null) {
			mBtnAuto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mManualList.setVisibility(View.GONE);
					mAutoList.setVisibility(View.VISIBLE);
				}
			});
		}

	}

	/**
	 * Manual rows match by index against mLevel. Automatic rows match by mapping mVariant to a
	 * row: 150 to row 0, 100 to row 1 and 50 to row 2. Any other mVariant, such as -1, leaves
	 * every automatic row grey.
	 */
	private void changeTextColor(TextView view, int position, int listType){
		if(listType == SCREEN_BRIGHTNESS_MODE_MANUAL){
			//for manual mode
			if(mLevel == position){
				view.setTextColor(mContext.getResources().getColor(R.color.odg_orange));
			}else{
				view.setTextColor(mContext.getResources().getColor(R.color.setting_grey));
			}
		}else if(listType == SCREEN_BRIGHTNESS_MODE_AUTOMATIC){
			//for automatic mode
			switch(mVariant){
			case VARIANCE_NORMAL:
				if(position == 1){
					view.setTextColor(mContext.getResources().getColor(R.color.odg_orange));
				}else{
					view.setTextColor(mContext.getResources().getColor(R.color.setting_grey));
				}
				break;
			case VARIANCE_BRIGHT:
				if(position == 0){
					view.setTextColor(mContext.getResources().getColor(R.color.odg_orange));
				}else{
					view.setTextColor(mContext.getResources().getColor(R.color.setting_grey));
				}
				break;
			case VARIANCE_DIM:
				if(position == 2){
					view.setTextColor(mContext.getResources().getColor(R.color.odg_orange));
				}else{
					view.setTextColor(mContext.getResources().getColor(R.color.setting_grey));
				}
				break;
			default:
				view.setTextColor(mContext.getResources().getColor(R.color.setting_grey));
				break;	
			}
			
		}
	}
	
	/**
	 * Automatic commands carry the variant value, so row 1 sends CHANGE_BRIGHTNESS,1,100. Manual
	 * commands carry the row index, not the percentage, so the 30% row sends
	 * CHANGE_BRIGHTNESS,0,2. Each command ends with a newline.
	 */
	private void executeCommand(int mode, int position) {
		if (mode == SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			String command = "CHANGE_BRIGHTNESS,1,";
			switch (position) {
				case 0:
					mVariant = VARIANCE_BRIGHT;
					command = command + VARIANCE_BRIGHT + "\n";
					break;
				case 1:
					mVariant = VARIANCE_NORMAL;
					command = command + VARIANCE_NORMAL + "\n";
					break;
				case 2:
					mVariant = VARIANCE_DIM;
					command = command + VARIANCE_DIM + "\n";
					break;
				default:
					break;
			}
			if (mCallback != null) {
				mCallback.sendData(command);
			}
			// Only the header buttons are refocused here; the row highlights are refreshed by the
			// caller's notifyDataSetChanged calls.
			setData(SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

		} else {
			String command = "CHANGE_BRIGHTNESS,0," + position
					+ "\n";
			if (mCallback != null) {
				mCallback.sendData(command);
			}
			setData(SCREEN_BRIGHTNESS_MODE_MANUAL);

		}
	}


	/**
	 * In automatic mode the value is a variant such as 150 and the auto list is shown; in any
	 * other mode it is a manual row index and the manual list is shown. The other field is left
	 * unchanged, so each list can keep its own highlight.
	 */
	public void setData(int mode, int value) {
		mMode = mode;
		if (mode == SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			mVariant = value;
			mManualList.setVisibility(View.GONE);
			mAutoList.setVisibility(View.VISIBLE);
		} else {
			mLevel = value;
			mManualList.setVisibility(View.VISIBLE);
			mAutoList.setVisibility(View.GONE);
		}
		setData(mMode);
		if(mAutoAdapter != null){
			mAutoAdapter.notifyDataSetChanged();
		}
		if(mManualAdapter != null){
			mManualAdapter.notifyDataSetChanged();
		}	
	}

	/**
	 * Any mode other than 1 counts as manual here.
	 */
	private void setData(int mode) {
		if (mode == SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			focusBigBtn(mBtnAuto);
			unFocusBigBtn(mBtnManual);
		} else {
			focusBigBtn(mBtnManual);
			unFocusBigBtn(mBtnAuto);
		}
	}

	public void setLevel(int level){
	}
}
