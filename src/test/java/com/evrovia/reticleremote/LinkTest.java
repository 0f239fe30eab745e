/*
 * Checks the link between the pad and the glasses: the lines sent on connecting, the connect
 * button dropping and re-making the link, a refused connection reported in a toast, and a lost
 * link clearing app-defined buttons, all without finishing the activity.
 */
package com.evrovia.reticleremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.evrovia.reticleremote.stubs.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

	/**
	 * A prefix ending in a comma matches only that command's lines.
	 */
	private static long count(List<String> lines, String prefix) {
		return lines.stream().filter(l -> l.startsWith(prefix)).count();
	}

	@Test
	public void thePadConnectsSyncsAndDisconnectsOnRequest() throws Exception {
		Host host = new Host(true);
		PadActivity pad = host.start();
		List<String> sent = host.glasses.received();
		// Connecting sends SYNC_ALL first and asks for the accelerometer sensor exactly once.
		assertEquals("SYNC_ALL", sent.get(0));
		assertEquals(1, count(sent, "CMMD_CREATE_REMOTE_SENSOR,Accelerometer,"));
		assertTrue(((TextView) pad.findViewById(R.id.txt_paired_device_name)).getText().toString()
				.startsWith(Host.GLASSES_NAME));

		host.glasses.send("CMMD_EDITABLE_TXT,hello");
		host.settle();
		assertEquals("hello", ((TextView) pad.findViewById(R.id.inputText)).getText().toString());

		// The first click disconnects and the second reconnects; reconnecting syncs again, so
		// SYNC_ALL is counted twice.
		pad.findViewById(R.id.btn_connect_device).performClick();
		host.settle();
		assertFalse(host.glasses.isConnected());
		pad.findViewById(R.id.btn_connect_device).performClick();
		host.settle();
		assertTrue(host.glasses.isConnected());
		assertEquals(2, count(host.glasses.received(), "SYNC_ALL"));
	}

	@Test
	public void aRefusedConnectionIsReported() throws Exception {
		Host host = new Host(true);
		// The glasses refuse before the pad starts, so its first connection attempt fails.
		host.glasses.refuse();
		PadActivity pad = host.start();
		assertEquals("Unable to connect device", ShadowToast.getTextOfLatestToast());
		assertFalse(pad.isFinishing());
	}

	@Test
	public void aDroppedLinkIsReportedAndItsButtonsCleared() throws Exception {
		Host host = new Host(true);
		PadActivity pad = host.start();
		host.glasses.send("DATA_APP_DEFINED_BUTTONS,{\"app_name\":\"Cam\",\"button_sets\":[{\"position\":1,"
				+ "\"buttons\":[{\"name\":\"Shoot\",\"action\":\"shoot\"}]}]}");
		host.settle();
		View upper = pad.findViewById(R.id.upper_app_defined_btn_set);
		assertEquals(View.VISIBLE, upper.getVisibility());

		host.glasses.drop();
		host.settle();
		// A lost link raises the connection-lost toast and hides the buttons the glasses defined.
		assertEquals(pad.getString(R.string.txt_connection_lost), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, upper.getVisibility());
		assertFalse(pad.isFinishing());
	}
}
