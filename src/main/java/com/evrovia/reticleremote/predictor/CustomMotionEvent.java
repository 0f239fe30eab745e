/*
 * Mutable holder for one touch sample, used by the trackers through its public fields: positions,
 * pressure and size for up to two pointers, plus the action, a timestamp, offsets from a later
 * event and a consumed flag.
 */
package com.evrovia.reticleremote.predictor;

import android.view.MotionEvent;

public class CustomMotionEvent{

	
	public float X, X2, Y, Y2;
	public float pressure, pressure2;
	public float size, size2;
	public int action;
	public float xDiff, yDiff;
	public long timeStamp;
	public boolean isUsed = false;
	
	
	/**
	 * Copies only the first pointer's values and the action; timeStamp, second-pointer fields and
	 * offsets keep their old values.
	 */
	public void setEvent(MotionEvent event){
		X = event.getX();
		Y = event.getY();
		pressure = event.getPressure();
		size = event.getSize();
		action = event.getAction();
	}
	
	public float getX(){
		return X;
	}
	
	public float getY(){
		return Y;
	}
	
	public float getPressure(){
		return pressure;
	}
	
	public float getSize(){
		return size;
	}
	
	public int getAction(){
		return action;
	}
	
	public String toString(){
		return "X: "+X+"  Y: "+Y+"  xDiff: "+xDiff+"  yDiff:  "+yDiff;
	}
}
