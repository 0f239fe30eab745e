/*
 * Keeps the latest single-touch event and the latest two-pointer move event, each with a used
 * flag, and turns two-pointer data into MULTI_TOUCH command lines. Setters overwrite the stored
 * sample and mark it unused. Getters return null once it is marked used by setUsed,
 * setLastMoveEventConsumed or reset. The shared instance reuses the same two stored objects, so
 * each set call changes what earlier getters returned.
 */
package com.evrovia.reticleremote.predictor;

import android.view.MotionEvent;

public class MultiTouchTracker {

	private static MultiTouchTracker mTracker;
	
	public static MultiTouchTracker getInstance(){
		if(mTracker == null)
			mTracker = new MultiTouchTracker();
		
		return mTracker;
	}
	
	/**
	 * Scratch buffers filled by getPointerCoords and reused on every call.
	 */
	MotionEvent.PointerCoords outPointerCoords = new MotionEvent.PointerCoords();
	MotionEvent.PointerCoords outPointerCoords2 = new MotionEvent.PointerCoords();
	
	CustomMotionEvent mLastMoveEvent  = new CustomMotionEvent();
	CustomMotionEvent mLastEvent = new CustomMotionEvent();
	
	
	public void setLastEvent(MotionEvent event){

		mLastEvent.action = event.getAction();
		mLastEvent.pressure = event.getPressure();
		mLastEvent.size = event.getSize();
		mLastEvent.X = event.getX();
		mLastEvent.Y = event.getY();
		mLastEvent.timeStamp = event.getEventTime();
		mLastEvent.isUsed = false;
	}
	
	public CustomMotionEvent getLastEvent(){
		return (mLastEvent.isUsed) ? null : mLastEvent;
	}
		
	public void setUsed(){
		mLastEvent.isUsed = true;
	}
	
	
	public void setLastMoveEvent(MotionEvent event){

		// Expects an event with at least two pointers, since pointer index 1 is read.
		event.getPointerCoords(0, outPointerCoords);
		event.getPointerCoords(1, outPointerCoords2);
		
		mLastMoveEvent.action = event.getAction();
		mLastMoveEvent.size = outPointerCoords.size;
		mLastMoveEvent.size2 = outPointerCoords2.size;
		mLastMoveEvent.X = outPointerCoords.x;
		mLastMoveEvent.X2 = outPointerCoords2.x;
		mLastMoveEvent.Y = outPointerCoords.y;
		mLastMoveEvent.Y2 = outPointerCoords2.y;
		mLastMoveEvent.pressure = outPointerCoords.pressure;
		mLastMoveEvent.pressure2 = outPointerCoords2.pressure;
		mLastMoveEvent.timeStamp = event.getEventTime();
		mLastMoveEvent.isUsed = false;
	}
	
	public CustomMotionEvent getLastMoveEvent(){
		return (mLastMoveEvent.isUsed) ? null : mLastMoveEvent;
	}
	
	public void setLastMoveEventConsumed(){
		mLastMoveEvent.isUsed = true;
	}
	
	public String generateEvent(MotionEvent event, int customAction, int newWidth, int newHeight, float diffX){
		int action = event.getAction();
		// Returns null when fewer than two pointers are down.
		if(event.getPointerCount() < 2)
			return null;
		else
			if(customAction > 0)
				action = customAction;
			
			event.getPointerCoords(0, outPointerCoords);
			event.getPointerCoords(1, outPointerCoords2);
			
			// Field order is action, width, height, two zeros, each pointer's x and y, then each
			// pointer's pressure and size. diffX is subtracted from both x values, so 300 and 500
			// with diffX 100 become 200 and 400.
			return "MULTI_TOUCH,"+action+","+newWidth+","+newHeight+","
					+ 0+","+0+","
					+(outPointerCoords.x-diffX)+","+outPointerCoords.y+","
					+(outPointerCoords2.x-diffX)+","+outPointerCoords2.y+","
					+outPointerCoords.pressure+","+outPointerCoords.size+","
					+outPointerCoords2.pressure+","+outPointerCoords2.size+"\n";
	
	}
	
	/**
	 * Builds the same line from a stored sample's two-pointer fields instead of a live event.
	 */
	public String generateEvent(CustomMotionEvent event, int customAction, int newWidth, int newHeight, float diffX){
		int action = event.action;
			if(customAction > 0)
				action = customAction;
	
			return "MULTI_TOUCH,"+action+","+newWidth+","+newHeight+","
					+ 0+","+0+","
					+(event.X-diffX)+","+event.Y+","
					+(event.X2-diffX)+","+event.Y2+","
					+event.pressure+","+event.size+","
					+event.pressure2+","+event.size2+"\n";
	
	}
	
	/**
	 * Marks both stored events used, so both getters return null until the next set call.
	 */
	public void reset(){
		mLastMoveEvent.isUsed = true;
		mLastEvent.isUsed = true;
	}
	
}
