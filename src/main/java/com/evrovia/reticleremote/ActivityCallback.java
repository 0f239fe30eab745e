/*
 * Host-activity operations that the remote's UI helpers call back into. AppController uses it to
 * send command lines, ask for recent apps, stop media players and return to the touchpad.
 * BottomController forwards its left, right and refresh button clicks through it.
 */
package com.evrovia.reticleremote;

public interface ActivityCallback {

	//methods for pad activity
	public void switchFromTouchPadView();
	public void returnToTouchpad();
	public void switchFromController();
	/**
	 * Callers in this document pass complete command lines, each already ending in a newline.
	 */
	public void sendData(String string);
	public void setMode(PadActivity.MODE mode);
	public void updateCurrentAppName(String name);	 
	public void getRecentApps();
	public void handleBack();
	public void handleHome();
	public void handleLauncher();
	public void handleSetting();
	public void handleLongPressBack();
	public void handleLongPressMenu();
	public void onCreateSensor(String sensorData);
	public void runInBackground();
	public void onSensorChange(String sensorData);
	
	public void handleAppDefinedAction(String action);
	
	//methods for controller button
	public void handleLeftButton();
	public void handleRightButton();
	public void updateModeImage(PadActivity.MODE mode);
	
	//methods for bottom controller
	public void handleRefreshButton();
    public void doFlashLight(int action);
    public void handleMenu();
    
    public void forwardNotification(String pNotification);
    
    public void forceStopMediaPlayers();
	
}
