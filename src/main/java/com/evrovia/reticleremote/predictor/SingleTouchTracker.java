/*
 * Formats single-touch command lines from either a live or a stored event, through a lazily
 * created shared instance. Both overloads write the prefix, action, width, height, two zeros and
 * the given offsets, then the event's pressure and size.
 */
package com.evrovia.reticleremote.predictor;

import android.view.MotionEvent;

public class SingleTouchTracker {
	

	private static SingleTouchTracker mInstance;

	public static SingleTouchTracker getInstance() {
		if (mInstance == null)
			mInstance = new SingleTouchTracker();
		return mInstance;
	}

	
	
	
	public String generateEvent(String str, MotionEvent event, int action,
			int newWidth, int newHeight, float xDiff, float yDiff) {

		// The action argument is written, not the event's own action.
		return str + "," + action + "," + newWidth + "," + newHeight
				+ "," + 0 + "," + 0 + "," + xDiff + "," + yDiff + ","
				+ event.getPressure() + "," + event.getSize() + "\n";

	}
	
	public String generateEvent(String str, CustomMotionEvent event, int action,
			int newWidth, int newHeight, float xDiff, float yDiff) {

		return str + "," + action + "," + newWidth + "," + newHeight
				+ "," + 0 + "," + 0 + "," + xDiff + "," + yDiff + ","
				+ event.getPressure() + "," + event.getSize() + "\n";

	}
}
