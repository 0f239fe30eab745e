package com.evrovia.reticleremote.data;

/**
 * What the phone knows about the connected glasses beyond the settings controllers.
 */
public class DeviceData {

	/**
	 * Version of the remote service on the glasses, from DATA_DEVICE_INFO; 0 until it is known.
	 */
	public int remote_service_version = 0;
}
