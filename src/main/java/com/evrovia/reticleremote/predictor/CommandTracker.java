/*
 * Formats command lines: the given prefix followed by one or two integers, comma-separated and
 * ended with a newline.
 */
package com.evrovia.reticleremote.predictor;

public class CommandTracker {

	
	public static String generateCommand(String str, int command){
		return str+","+Integer.toString(command)+"\n";
	}
	
	
	public static String generateCommand(String str, int keyEventAction, int keyCode){
		return str+","+Integer.toString(keyEventAction)+","+Integer.toString(keyCode)+"\n";		
	}
}
