/*
 * Drives a running pad and checks that call, SMS and status-bar notification events reach the
 * glasses as command lines only while forwarding is switched on. Each test starts a fresh pad,
 * registers a contacts provider that knows one number, and turns forwarding on by tapping the
 * forward button in the settings panel. That tap only turns forwarding on once the
 * notification-listener setting names this app's listener; otherwise it opens the access settings.
 * Lines the glasses received are read back and filtered by their command key.
 */
package com.evrovia.reticleremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Button;

import com.evrovia.reticleremote.background.BackgroundConnectService;
import com.evrovia.reticleremote.controllers.PhoneListenerController;
import com.evrovia.reticleremote.receivers.NotificationListener;
import com.evrovia.reticleremote.receivers.PhoneCallReceiver;
import com.evrovia.reticleremote.stubs.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ForwardingTest {

	private Host host;
	private PadActivity pad;

	/** The one contact the phone has: 5559876 is Alice. */
	public static class Contacts extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Builds a cursor with the requested projection and adds a single row only when the
		 * number, the last path segment, is the known one. Any other number yields an empty
		 * cursor, so lookups for it find no name and the forwarded line shows the raw digits
		 * instead.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if ("5559876".equals(uri.getLastPathSegment())) cursor.addRow(new Object[] { "Alice" });
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void startPad() throws Exception {
		// The controller is a singleton that outlives a single test, so forwarding is switched off
		// before each pad starts; otherwise a test could begin with forwarding left on by an
		// earlier one.
		PhoneListenerController.getInstance().setToForwardNotification(false);
		host = new Host(true);
		pad = host.start();
		// Registered under the contacts authority so that name lookups made while forwarding
		// resolve against the Contacts class above.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	/**
	 * The comma appended to the key makes the match exact on the command, so a key that merely
	 * shares a prefix with another does not pick up its lines.
	 */
	private List<String> sent(String key) {
		return host.glasses.received().stream().filter(l -> l.startsWith(key + ",")).collect(Collectors.toList());
	}

	/**
	 * Opens the settings panel, taps the forward button and lets queued work run, then taps the
	 * settings button a second time. It returns the button's label after the tap: the stop text
	 * when forwarding turned on, the forward text when it did not.
	 */
	private String clickForward() {
		pad.findViewById(R.id.btn_settings_left).performClick();
		Button button = pad.findViewById(R.id.btn_forward_noti);
		button.performClick();
		host.settle();
		pad.findViewById(R.id.btn_settings_left).performClick();
		return button.getText().toString();
	}

	private void grantAccess() {
		// Stores this app's listener component, in flattened form, as the only entry in the secure
		// setting that decides whether the app has notification access.
		Settings.Secure.putString(host.app.getContentResolver(), "enabled_notification_listeners",
				new ComponentName(host.app, NotificationListener.class).flattenToString());
	}

	@Test
	public void withoutAccessTheButtonOpensTheAccessSettings() {
		// Clears any queued activity start so the next read returns the one this tap started.
		shadowOf(host.app).clearNextStartedActivities();
		assertEquals(pad.getString(R.string.txt_forward_notification), clickForward());
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
				shadowOf(host.app).getNextStartedActivity().getAction());

		// A listener of another app in the setting does not count as access, so the label stays
		// unchanged and the access settings open again.
		Settings.Secure.putString(host.app.getContentResolver(), "enabled_notification_listeners",
				"com.other.app/com.other.app.Listener");
		assertEquals(pad.getString(R.string.txt_forward_notification), clickForward());
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
				shadowOf(host.app).getNextStartedActivity().getAction());
	}

	@Test
	public void aDroppedLinkTurnsForwardingOffAndSaysSoOnTheButton() throws Exception {
		grantAccess();
		assertEquals(pad.getString(R.string.txt_stop_notification), clickForward());
		// Losing the link must switch forwarding off by itself, so the label reverts without a
		// tap, and one further tap turns forwarding back on.
		host.glasses.drop();
		host.settle();
		assertEquals(pad.getString(R.string.txt_forward_notification),
				((Button) pad.findViewById(R.id.btn_forward_noti)).getText().toString());
		assertEquals(pad.getString(R.string.txt_stop_notification), clickForward());
	}

	/**
	 * Sends the phone-state broadcast, then sets the shadow call state, which reports the state
	 * and number to the registered listener. Settling after each step lets the broadcast be
	 * handled before the state changes.
	 */
	private void callState(String state, int callState, String number) {
		host.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state));
		host.settle();
		shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(callState, number);
		host.settle();
	}

	@Test
	public void aRingingCallIsForwardedOnceWithTheContactNameOrTheNumber() {
		grantAccess();
		assertEquals(pad.getString(R.string.txt_stop_notification), clickForward());
		// One idle broadcast first, so that a listener is registered before it is fetched for the
		// identity check further down.
		callState(TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.CALL_STATE_IDLE, null);
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE));
		PhoneStateListener listener = telephony.getListener();

		// Trace: 5551234 rings twice but yields one line; after idle, 5559876 rings and yields a
		// second line. The known number appears by its contact name and the unknown one by its
		// digits.
		callState(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.CALL_STATE_RINGING, "5551234");
		callState(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.CALL_STATE_RINGING, "5551234");
		callState(TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.CALL_STATE_IDLE, null);
		callState(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.CALL_STATE_RINGING, "5559876");
		callState(TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals(List.of("CMMD_PHONE_NOTI,Incomming call from: 5551234",
				"CMMD_PHONE_NOTI,Incomming call from: Alice"), sent("CMMD_PHONE_NOTI"));
		// Each broadcast reuses the one listener, and the receiver's onDestroy removes it.
		assertSame(listener, telephony.getListener());
		// After onDestroy the listener is gone, so a ring from 5550000 adds nothing and the count
		// stays at 2.
		new PhoneCallReceiver().onDestroy();
		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550000");
		host.settle();
		assertEquals(2, sent("CMMD_PHONE_NOTI").size());

		// With forwarding switched off again, a ringing call sends nothing.
		assertEquals(pad.getString(R.string.txt_forward_notification), clickForward());
		callState(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.CALL_STATE_RINGING, "5551234");
		assertEquals(2, sent("CMMD_PHONE_NOTI").size());
	}

	/** A GSM SMS-DELIVER PDU from 5551234 or 5559876, UCS-2 text, part `part` of `parts` (reference 0x2A). */
	private static byte[] pdu(boolean fromAlice, int part, int parts, String text) {
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		byte[] head = { 0x00, 0x44, 0x07, (byte) 0x81, 0x55, fromAlice ? (byte) 0x95 : 0x15, fromAlice ? (byte) 0x78 : 0x32,
				fromAlice ? (byte) 0xF6 : (byte) 0xF4, 0x00, 0x08, 0x52, 0x10, 0x10, 0x21, 0x00, 0x00, 0x00,
				(byte) (6 + body.length), 0x05, 0x00, 0x03, 0x2A, (byte) parts, (byte) part };
		// The array is sized for the head plus the UTF-16BE body, and the body is copied in after
		// the head. The part and parts values fill the last two head bytes, so values above 255
		// would wrap.
		byte[] pdu = Arrays.copyOf(head, head.length + body.length);
		System.arraycopy(body, 0, pdu, head.length, body.length);
		return pdu;
	}

	private void receiveSms(byte[]... pdus) {
		// The PDUs travel as an Object[] extra named "pdus" with the "3gpp" format, the shape of
		// the platform's SMS-received broadcast.
		host.app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", (Object[]) pdus).putExtra("format", "3gpp"));
		host.settle();
	}

	@Test
	public void aReceivedSmsIsForwardedAsOneLineWithTheSendersName() {
		// This message arrives before forwarding is on and is never sent later: only the two
		// messages that follow appear.
		receiveSms(pdu(false, 1, 1, "before"));
		grantAccess();
		assertEquals(pad.getString(R.string.txt_stop_notification), clickForward());

		// Both parts arrive in one broadcast and are joined in part order into one line, "See you
		// " followed by "at noon".
		receiveSms(pdu(true, 1, 2, "See you "), pdu(true, 2, 2, "at noon"));
		receiveSms(pdu(false, 1, 1, "hello"));
		assertEquals(List.of("CMMD_SMS_NOTI,SMS from: Alice: See you at noon",
				"CMMD_SMS_NOTI,SMS from: 5551234: hello"), sent("CMMD_SMS_NOTI"));
	}

	@Test
	public void aPostedNotificationIsForwarded() {
		// The listener service is built directly; its first posting comes before access is granted
		// and forwarding is on, so it sends nothing.
		NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
		Notification notification = new Notification.Builder(host.app, "mail")
				.setContentTitle("Mail").setContentText("Lunch at noon?").build();
		StatusBarNotification sbn = new StatusBarNotification("com.mail", "com.mail", 7, null, 10123, 0,
				notification, Process.myUserHandle(), null, 0L);
		listener.onNotificationPosted(sbn, null);
		host.settle();
		grantAccess();
		assertEquals(pad.getString(R.string.txt_stop_notification), clickForward());

		listener.onNotificationPosted(sbn, null);
		// Text passed to the pad's forwardNotification goes out under the same key as a posted
		// notification.
		pad.forwardNotification("From the pad");
		// A broadcast with no text is dropped.
		host.app.sendBroadcast(new Intent(BackgroundConnectService.NOTIFICATION_ACTION));
		host.settle();
		// Exactly two lines: the second posting and the pad's text. The early posting and the
		// broadcast with no text sent nothing.
		assertEquals(List.of("CMMD_NOTIF_STATUSBAR,Mail: Lunch at noon?", "CMMD_NOTIF_STATUSBAR,From the pad"),
				sent("CMMD_NOTIF_STATUSBAR"));
	}
}
