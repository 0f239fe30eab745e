/*
 * Formats a number as a newline-ended SELECTOR_MODE command line.
 */
package com.evrovia.reticleremote.predictor;

public class SelectorTracker {

	
	
	public static String generateCommand(int num){
		
		return "SELECTOR_MODE,"+Integer.toString(num)+"\n";
	}
	

}
