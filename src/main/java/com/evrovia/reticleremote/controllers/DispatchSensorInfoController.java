/*
 * Reports the device accelerometer to a remote peer through an ActivityCallback as comma-separated
 * text commands, each ending in a newline. A single shared instance comes from getInstance. init
 * must run first: it stores the callback and the sensor manager, describes the accelerometer once
 * through onCreateSensor, and returns early when there is none. onResume registers this object as
 * the listener and onPause unregisters it. Between those two calls, each accelerometer reading is
 * forwarded through onSensorChange.
 */
package com.evrovia.reticleremote.controllers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.evrovia.reticleremote.ActivityCallback;
import com.evrovia.reticleremote.TheApplication;

public class DispatchSensorInfoController implements SensorEventListener {
	protected static final String SEPARATOR = ",";
	private static DispatchSensorInfoController mManager;
	ActivityCallback mCallback;
	private SensorManager senSensorManager;
	private Sensor senAccelerometer;
	private boolean mIsSensorOn;

	public static DispatchSensorInfoController getInstance() {
		if (mManager == null) {
			mManager = new DispatchSensorInfoController();
		}
		return mManager;
	}

	private DispatchSensorInfoController() {
	}

	public void init(Context context, ActivityCallback callback) {
		mCallback = callback;
		senSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// This is null on devices without an accelerometer, which then have no sensor to describe.
		senAccelerometer = senSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (senAccelerometer == null) {
			return;
		}

		// Identifier the remote side uses for this sensor; onSensorChanged writes the same number
		// as a literal, so both must change together.
		int remoteSensorId = 1234;
		String message = "CMMD_CREATE_REMOTE_SENSOR" 
				+ SEPARATOR
				+ this.senAccelerometer.getName() 
				+ SEPARATOR
				+ this.senAccelerometer.getVendor() 
				+ SEPARATOR
				+ this.senAccelerometer.getVersion() 
				+ SEPARATOR + remoteSensorId 
				+ SEPARATOR + this.senAccelerometer.getType() 
				+ SEPARATOR + this.senAccelerometer.getMaximumRange()
				+ SEPARATOR + this.senAccelerometer.getResolution() 
				+ SEPARATOR + this.senAccelerometer.getPower() 
				+ SEPARATOR + this.senAccelerometer.getMinDelay() 
				+ SEPARATOR
				+ this.senAccelerometer.getFifoReservedEventCount()
				+ SEPARATOR + this.senAccelerometer.getFifoMaxEventCount()
				+ "\n";
		// Reached only when an accelerometer exists, and mCallback must be non-null here.
		mCallback.onCreateSensor(message);
		TheApplication.DEBUGLOG(" ================  sensor info:  " + message);
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		Sensor mySensor = sensorEvent.sensor;
		// values[0..2] are the acceleration on the x, y and z axes, so a line looks like
		// CMMD_REMOTE_SENSOR_ON_CHANGE,1234,3,0.1,9.8,0.2 followed by a newline.
		if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float sensorX = sensorEvent.values[0];
			float sensorY = sensorEvent.values[1];
			float sensorZ = sensorEvent.values[2];
			String message = "CMMD_REMOTE_SENSOR_ON_CHANGE" 
					+ SEPARATOR
					+ 1234 
					+ SEPARATOR
					+ sensorEvent.accuracy 
					+ SEPARATOR + sensorX 
					+ SEPARATOR + sensorY 
					+ SEPARATOR + sensorZ
					+ "\n";
			mCallback.onSensorChange(message);
			TheApplication.DEBUGLOG(" ==============  sensor onChange:  " + message);

		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Does nothing before init; the flag records whether registration succeeded, and isSensorOn
	 * reports it.
	 */
	public void onResume() {
		if(senSensorManager != null){
			mIsSensorOn = senSensorManager.registerListener(this, senAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void onPause() {
		if(senSensorManager != null){
			senSensorManager.unregisterListener(this);
			mIsSensorOn = false;
		}
	}

	public boolean isSensorOn(){
		return mIsSensorOn;
	}

}
