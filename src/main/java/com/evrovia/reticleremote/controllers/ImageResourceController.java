/*
 * Maps numeric icon codes to drawable resources and builds StateListDrawables from them. Codes
 * 1000 to 1003 give the on variants and 100 to 103 the off variants; any other code yields -1,
 * which callers treat as no resource.
 */
package com.evrovia.reticleremote.controllers;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;

import com.evrovia.reticleremote.R;

/**
 * This class is used manage resource ID
 */
public class ImageResourceController{
	private static ImageResourceController mController;

	public static ImageResourceController getInstance(){
		if(mController == null){
			mController = new ImageResourceController();
		}
		return mController;
	}

	public int getImageResource(int id){
		int resId = -1;
		switch (id) {
		case 1000:
			resId = R.drawable.res_icon_camera_on;
			break;
		case 1001:
			resId = R.drawable.res_icon_gallery_on;
			break;
		case 1002:
			resId = R.drawable.res_icon_pano_on;
			break;
		case 1003:
			resId = R.drawable.res_icon_video_on;
			break;
		case 100:
			resId = R.drawable.res_icon_camera_off;
			break;
		case 101:
			resId = R.drawable.res_icon_gallery_off;
			break;
		case 102:
			resId = R.drawable.res_icon_pano_off;
			break;
		case 103:
			resId = R.drawable.res_icon_video_off;
			break;
		}
		return resId;
	}

	/**
	 * Returns null when neither code maps to a resource. With both codes, pressed and focused show
	 * the on icon and the normal state shows the off icon: (1000, 100) gives camera_on when
	 * pressed and camera_off otherwise. With only one code, as in (1000, 0) or (0, 101), that icon
	 * fills all three states.
	 */
	public StateListDrawable createDrawableState(Context context, int onId, int offId){
		StateListDrawable states = null;
		int resOnId = -1;
		int resOffId = -1;

		if(onId > 0 || offId > 0){
			if(onId > 0){
				resOnId = getInstance().getImageResource(onId);
				if(offId > 0){
					resOffId = getInstance().getImageResource(offId);
				}
			}else if(offId > 0){
				resOffId = getInstance().getImageResource(offId);
			} 

			if(resOnId > 0 || resOffId > 0){
				if(resOnId > 0 && resOffId > 0){
					states = setDrawableState(context, resOnId, resOnId, resOffId);
				}else if(resOnId > 0 && resOffId <= 0){
					states = setDrawableState(context, resOnId, resOnId, resOnId);
				}else if (resOffId > 0){
					states = setDrawableState(context, resOffId, resOffId, resOffId);
				}
			}
		}
		return states;
	}

	private StateListDrawable setDrawableState(Context context, int pressID, int focusID, int normalID){
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_pressed}, context.getResources().getDrawable(pressID));
		states.addState(new int[] {android.R.attr.state_focused}, context.getResources().getDrawable(focusID));
		// The empty state set matches every state, so it must be added last or it would hide the
		// pressed and focused entries.
		states.addState(new int[] { }, context.getResources().getDrawable(normalID));
		return states;
	}
}
