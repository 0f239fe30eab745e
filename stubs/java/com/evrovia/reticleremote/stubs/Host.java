package com.evrovia.reticleremote.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.evrovia.reticleremote.PadActivity;
import com.evrovia.reticleremote.SplashActivity;
import com.evrovia.reticleremote.background.BackgroundConnectService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;

/**
 * STAND-IN for the phone that hosts the app (Robolectric plays Android): the host's part only.
 * Bluetooth on with the glasses bonded, an accelerometer present, the service bound the way
 * Android binds it, the app started from its launcher activity and the clock advanced.
 */
public class Host {
	public static final String GLASSES_NAME = "Reticle Glasses";
	public static final String GLASSES_ADDRESS = "00:11:22:33:44:55";

	public final Application app = RuntimeEnvironment.getApplication();
	public final BluetoothAdapter adapter;
	public final BluetoothDevice device;
	public final Sensor accelerometer;
	public Glasses glasses;
	public ActivityController<SplashActivity> splash;
	public ActivityController<PadActivity> pad;

	public Host(boolean bluetoothOn) throws IOException {
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(bluetoothOn);
		device = adapter.getRemoteDevice(GLASSES_ADDRESS);
		shadowOf(device).setName(GLASSES_NAME);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(accelerometer).setName("Accelerometer");
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		BackgroundConnectService service = Robolectric.buildService(BackgroundConnectService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BackgroundConnectService.class), service.onBind(null));
		glasses = new Glasses(device);
	}

	/** Launches SplashActivity and, once it has opened the pad, the pad; returns the pad. */
	public PadActivity start() {
		splash = Robolectric.buildActivity(SplashActivity.class).setup();
		advance(1600);
		return openPad();
	}

	/** Starts the activity the splash asked for, as Android would. */
	public PadActivity openPad() {
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next == null || !PadActivity.class.getName().equals(next.getComponent().getClassName())) {
			return null;
		}
		pad = Robolectric.buildActivity(PadActivity.class, next).setup();
		settle();
		return pad.get();
	}

	public void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets the link's threads and the main looper run until the lines in flight are handled. */
	public void settle() {
		int quiet = 0;
		for (int i = 0; i < 400 && quiet < 8; i++) {
			int sent = glasses.received().size();
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				return;
			}
			quiet = busy || sent != glasses.received().size() ? 0 : quiet + 1;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public Activity current() {
		return pad != null ? pad.get() : splash.get();
	}
}
