package com.evrovia.reticleremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;

import com.evrovia.reticleremote.stubs.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void withBluetoothOnTheSplashOpensThePad() throws Exception {
		Host host = new Host(true);
		assertNotNull(host.start());
		assertTrue(host.splash.get().isFinishing());
	}

	@Test
	public void withBluetoothOffTheDialogTurnsItOnAndThePadOpens() throws Exception {
		Host host = new Host(false);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		host.advance(1600);
		assertNull(shadowOf(host.app).getNextStartedActivity());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.button_turn_on_bluetooth).performClick();
		assertTrue(host.adapter.isEnabled());
		// Android tells the app once the adapter is on.
		host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		host.advance(1600);
		assertEquals(PadActivity.class.getName(),
				shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
	}

	@Test
	public void withoutBluetoothTheTurnOnButtonDoesNothing() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Robolectric.buildActivity(SplashActivity.class).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.button_turn_on_bluetooth).performClick();
		assertTrue(dialog.isShowing());
	}

	@Test
	public void withoutAnAccelerometerThePadStartsAndDescribesNoSensor() throws Exception {
		Host host = new Host(true);
		shadowOf((SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE)).removeSensor(host.accelerometer);
		assertNotNull(host.start());
		assertFalse(host.glasses.received().stream().anyMatch(l -> l.startsWith("CMMD_CREATE_REMOTE_SENSOR")));
	}

	@Test
	public void dismissingTheDialogEndsTheApp() throws Exception {
		Host host = new Host(false);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		ShadowDialog.getLatestDialog().dismiss();
		host.advance(0);
		assertTrue(splash.get().isFinishing());
	}
}
