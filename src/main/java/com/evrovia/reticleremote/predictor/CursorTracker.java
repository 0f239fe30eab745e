/*
 * Formats an x,y position as a newline-ended CURSOR_MODE command line.
 */
package com.evrovia.reticleremote.predictor;

public class CursorTracker {

	
	
	public static String generateCommand(float x, float y){
		
		return "CURSOR_MODE,"+Float.toString(x)+","+Float.toString(y)+"\n";
	}
	
	
}
