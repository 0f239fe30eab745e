/*
 * Remembers one earlier touch event and, when a new gesture starts within 500 ms of it, reports
 * how far the new touch lies from it. A lazily created shared instance holds a list with at most
 * one entry. setLastEvent replaces the entry, getActualPosition fills in its offsets or drops it
 * once stale, and reset clears it.
 */
package com.evrovia.reticleremote.predictor;

import android.view.MotionEvent;

import java.util.ArrayList;

public class MotionEventClickPredictor {

	private ArrayList<CustomMotionEvent> mEventList = new ArrayList<CustomMotionEvent>();
	private static MotionEventClickPredictor mPredictor;
	
	private MotionEventClickPredictor(){}
	
	public static MotionEventClickPredictor getInstance(){
		if(mPredictor == null)
			mPredictor = new MotionEventClickPredictor();
		
		return mPredictor;
	}
	
	public void setLastEvent(MotionEvent event){

		if (event != null) {
			// Clearing first keeps the list at a single entry, so get(0) is always the latest
			// event.
			mEventList.clear();

			CustomMotionEvent newEvent = new CustomMotionEvent();
			newEvent.action = event.getAction();
			newEvent.pressure = event.getPressure();
			newEvent.size = event.getSize();
			newEvent.X = event.getX();
			newEvent.Y = event.getY();
			newEvent.timeStamp = event.getEventTime();

			mEventList.add(newEvent);
		}
	}

	public CustomMotionEvent getActualPosition(MotionEvent event){
			if(mEventList.size() > 0){
				CustomMotionEvent last = mEventList.get(0);
				// Compares the new gesture's down time with the stored event time. For example,
				// stored 1000 and down 1400 gives 400 < 500, so the offsets are set; down 1600
				// clears the entry and returns null.
				if((event.getDownTime()-last.timeStamp) < 500){
					if(last != null){
						// Offsets are written into the stored object itself, so callers holding it
						// see them change.
						last.xDiff = event.getX() - last.X;
						last.yDiff = event.getY() - last.Y;
						
						return last;
					}
				}else{
					mEventList.clear();
				}
			}
		return null;
	}
	
	public int getEventSize(){
		return mEventList.size();
	}
	
	public void reset(){
		mEventList.clear();
	}
	
	public CustomMotionEvent getLastPosition(){

		if(mEventList.size() > 0){
			return mEventList.get(0);
		}
		return null;
	}
	
}
