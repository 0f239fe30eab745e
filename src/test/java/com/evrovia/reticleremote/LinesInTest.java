/*
 * Feeds lines to the pad as if they came from the glasses and checks the views each line changes.
 * The glasses send a line and settle runs the queued work; static helpers then read a view's text
 * or visibility, the resource id an image or background was created from, or a brightness row's
 * colour. A PARSE_SYNC line carries several lines joined by DIV, and these are handled in order.
 * Unknown or malformed lines are expected to be dropped without any reply or finishing the
 * activity.
 */
package com.evrovia.reticleremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovia.reticleremote.controllers.VolumeController;
import com.evrovia.reticleremote.stubs.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Lines from the glasses, through the socket, the service and the IAidlCmd callback. */
@RunWith(RobolectricTestRunner.class)
public class LinesInTest {
	/**
	 * Each key in this report is checked in deviceInfoSetsEverySetting; for example VOLUME 5 shows
	 * as "5" and BATTERY_LEVEL 50 as "50%".
	 */
	static final String INFO = "DATA_DEVICE_INFO,{\"VOLUME\":5,\"MAX_VOLUME\":15,\"BRIGHTNESS_MODE\":1,"
			+ "\"BRIGHTNESS_VALUE\":50,\"WIFI_ENABLED\":true,\"WIFI_AP\":\"HomeNet\",\"WIFI_STRENGTH\":80,"
			+ "\"WIFI_SPEED\":\"54 Mbps\",\"WIFI_SECURITY\":\"WPA2\",\"DISPLAY_STATE\":3,\"INPUT_MODE\":\"CURSOR_MODE\","
			+ "\"BATTERY_LEVEL\":50,\"BATTERY_CHARGING\":true,\"AIRPLANE_MODE\":1,\"DEVICE_REMOTE_SERVICE_VERSION\":11}";
	/**
	 * The separator between the lines bundled inside one PARSE_SYNC payload.
	 */
	static final String DIV = StringResources.DATA_SYNC_DIVIDER;

	private Host host;
	private PadActivity pad;

	@Before
	public void start() throws Exception {
		host = new Host(true);
		pad = host.start();
		// The volume controller is a singleton; a report clears a mute set earlier.
		VolumeController.getInstance().setData(1, 15);
	}

	private void send(String line) throws Exception {
		host.glasses.send(line);
		host.settle();
	}

	static String text(PadActivity pad, int id) {
		return ((TextView) pad.findViewById(id)).getText().toString();
	}

	static int image(PadActivity pad, int id) {
		// Compares by the drawable resource the image was created from, so assertions use
		// R.drawable ids rather than pixels.
		return shadowOf(((ImageView) pad.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static int background(PadActivity pad, int id) {
		return shadowOf(pad.findViewById(id).getBackground()).getCreatedFromResId();
	}

	static int visibility(PadActivity pad, int id) {
		return pad.findViewById(id).getVisibility();
	}

	/** The colour of one row of a brightness list, as the list draws it. */
	static int rowColor(PadActivity pad, int listId, int row) {
		ListView list = (ListView) pad.findViewById(listId);
		// Asking the adapter for the row gives the colour the list would draw it in, without any
		// layout or scrolling.
		return ((TextView) list.getAdapter().getView(row, null, list)).getCurrentTextColor();
	}

	@Test
	public void deviceInfoSetsEverySetting() throws Exception {
		// BRIGHTNESS_MODE 1 shows the auto list, and BRIGHTNESS_VALUE 50 marks its third row
		// (index 2) orange while row 1 stays grey.
		send("PARSE_SYNC," + INFO);
		assertEquals("5", text(pad, R.id.txt_volume_level));
		assertEquals(R.drawable.icon_volume_2, image(pad, R.id.img_volume_icon));
		assertEquals(View.VISIBLE, visibility(pad, R.id.auto_list));
		assertEquals(View.GONE, visibility(pad, R.id.manual_list));
		int orange = pad.getColor(R.color.odg_orange);
		assertEquals(orange, rowColor(pad, R.id.auto_list, 2));
		assertEquals(pad.getColor(R.color.setting_grey), rowColor(pad, R.id.auto_list, 1));
		assertEquals("CONNECTED", text(pad, R.id.txt_wifi_status));
		assertEquals("HomeNet", text(pad, R.id.txt_wifi_ap_name));
		assertEquals("54 Mbps", text(pad, R.id.txt_wifi_speed));
		assertEquals("WPA2", text(pad, R.id.txt_wifi_security));
		assertEquals(R.drawable.icon_wifi_3, image(pad, R.id.img_wifi_status));
		// DISPLAY_STATE 3 shows the right-display icon; the other tests see 2 give the left icon
		// and 1 give both.
		assertEquals(R.drawable.icon_displays_right, image(pad, R.id.img_display));
		assertEquals("50%", text(pad, R.id.txt_battery_level));
		assertEquals(R.drawable.icon_battery_3, image(pad, R.id.img_battery));
		assertEquals(View.VISIBLE, visibility(pad, R.id.img_battery_charging));
		// A report changes only the keys it contains: BATTERY_CHARGING false hides the charging
		// icon and leaves the rest as they were.
		send("DATA_DEVICE_INFO,{\"BATTERY_LEVEL\":50,\"BATTERY_CHARGING\":false}");
		assertEquals(View.GONE, visibility(pad, R.id.img_battery_charging));
		assertEquals(R.drawable.button_sm_on, background(pad, R.id.btn_airplane_on));
		assertEquals(R.drawable.button_sm_off, background(pad, R.id.btn_airplane_off));
		assertEquals(R.drawable.icon_cursor_on, image(pad, R.id.btn_mode_cursor));
		assertEquals(R.drawable.icon_cursor_on, image(pad, R.id.btn_input_mode_left));
		assertEquals(R.drawable.icon_cursor_on, image(pad, R.id.btn_input_mode_right));
		assertEquals(11, TheApplication.getInstance().mDeviceData.remote_service_version);

		// The pad itself is in cursor mode now: a tap selects.
		View touchPad = pad.findViewById(R.id.touch_pad_view);
		long t = SystemClock.uptimeMillis();
		// Down and up at the same time and point make a tap with no movement.
		touchPad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		touchPad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		host.settle();
		List<String> sent = host.glasses.received();
		// The tap's line is the last one the glasses received.
		assertEquals("CURSOR_SELECTION", sent.get(sent.size() - 1));
	}

	@Test
	public void aSyncBundleHandlesEachPartInTurn() throws Exception {
		// The buttons are shown first so that the DATA_REMOVE_APP_DEFINED_BUTTONS part below can
		// be seen to hide them.
		send("DATA_APP_DEFINED_BUTTONS,{\"app_name\":\"Cam\",\"button_sets\":[{\"position\":1,"
				+ "\"buttons\":[{\"name\":\"Shoot\",\"action\":\"shoot\"}]}]}");
		assertEquals(View.VISIBLE, visibility(pad, R.id.upper_app_defined_btn_set));

		// Each key of a device info is optional, and a part that fails does not stop the rest.
		send("PARSE_SYNC,DATA_DEVICE_INFO,{\"DISPLAY_STATE\":2}" + DIV + "DATA_DEVICE_INFO,{\"BATTERY_LEVEL\":" + DIV
				+ "DATA_REMOVE_APP_DEFINED_BUTTONS" + DIV + "CMMD_DEVICE_CHANGE_MODE,MOTION_MODE" + DIV
				+ "CMMD_DEVICE_FORCE_SYNC" + DIV + "DATA_DEVICE_INFO,{\"BATTERY_LEVEL\":20,\"BATTERY_CHARGING\":false}");
		// Trace: the second part's broken JSON is skipped, and every later part still applies:
		// left display, buttons hidden, motion mode, and battery 20% with the lowest battery icon.
		assertEquals(R.drawable.icon_displays_left, image(pad, R.id.img_display));
		assertEquals(View.GONE, visibility(pad, R.id.upper_app_defined_btn_set));
		assertEquals(R.drawable.icon_motion, image(pad, R.id.btn_input_mode_left));
		assertEquals(R.drawable.icon_motion, image(pad, R.id.btn_input_mode_right));
		// The pad's first line on connecting is SYNC_ALL, so the force-sync part accounts for the
		// second.
		assertEquals(2, host.glasses.received().stream().filter(l -> l.equals("SYNC_ALL")).count());
		assertEquals("20%", text(pad, R.id.txt_battery_level));
		assertEquals(R.drawable.icon_battery_1, image(pad, R.id.img_battery));
	}

	@Test
	public void aBadLineIsSkippedAndThePadGoesOn() throws Exception {
		send("DATA_DEVICE_INFO,{\"VOLUME\":9,\"MAX_VOLUME\":15,\"DISPLAY_STATE\":2}");
		// Counted after a valid report, so any reply to the bad lines below would change the
		// count.
		int before = host.glasses.received().size();
		send("NO_SUCH_KEY,1");
		// No payload; then broken JSON, an unknown mode, a music line whose state is not a number,
		// and a video line with too few fields.
		send("PARSE_SYNC");
		send("DATA_DEVICE_INFO,{not json");
		send("CMMD_DEVICE_CHANGE_MODE,NO_SUCH_MODE");
		send("MUSIC_PLAYER_CONTROLLER_DISPLAY,playing,Song.mp3,Artist,Album");
		send("VIDEO_PLAYER_CONTROLLER_DISPLAY,65561,Clip.mp4");
		assertEquals(before, host.glasses.received().size());
		assertEquals(View.VISIBLE, visibility(pad, R.id.touch_pad_view));
		assertEquals(View.GONE, visibility(pad, R.id.music_player_controller_layout));
		assertEquals(View.GONE, visibility(pad, R.id.video_player_controller_layout));
		assertEquals(View.GONE, visibility(pad, R.id.media_controller_switch_btn));
		// The mode and the display icon keep the values they had before the bad lines.
		assertEquals(R.drawable.icon_selector_on, image(pad, R.id.btn_input_mode_left));
		assertEquals(R.drawable.icon_displays_left, image(pad, R.id.img_display));

		send("DATA_DEVICE_INFO,{\"DISPLAY_STATE\":1}");
		// A good line after the bad ones still applies.
		assertEquals(R.drawable.icon_displays_both, image(pad, R.id.img_display));
		assertFalse(pad.isFinishing());
	}

	@Test
	public void mediaLinesShowAndHideTheirControllers() throws Exception {
		// The music controller takes the touchpad's place and fills in the name, artist and album
		// fields from the line.
		send("MUSIC_PLAYER_CONTROLLER_DISPLAY,65568,Song.mp3,Artist A,Album B");
		assertEquals(View.VISIBLE, visibility(pad, R.id.music_player_controller_layout));
		assertEquals(View.GONE, visibility(pad, R.id.touch_pad_view));
		assertEquals("Song.mp3", text(pad, R.id.music_media_name));
		assertEquals("Artist A", text(pad, R.id.music_media_artist));
		assertEquals("Album B", text(pad, R.id.music_media_album));
		assertEquals(R.drawable.icon_pause, image(pad, R.id.music_player_play));

		// Its own switch goes back to the touchpad; the pad's switch button comes back to it.
		pad.findViewById(R.id.music_switch_btn).performLongClick();
		assertEquals(View.VISIBLE, visibility(pad, R.id.touch_pad_view));
		assertEquals(View.GONE, visibility(pad, R.id.music_player_controller_layout));
		assertEquals(View.VISIBLE, visibility(pad, R.id.media_controller_switch_btn));
		assertEquals(pad.getString(R.string.txt_switch_music_controller), text(pad, R.id.media_controller_switch_btn));
		pad.findViewById(R.id.media_controller_switch_btn).performClick();
		assertEquals(View.VISIBLE, visibility(pad, R.id.music_player_controller_layout));
		assertEquals(View.GONE, visibility(pad, R.id.media_controller_switch_btn));

		// The dismiss line also hides the switch button, since there is no controller left to
		// return to.
		send("MUSIC_PLAYER_CONTROLLER_DISMISS");
		assertEquals(View.VISIBLE, visibility(pad, R.id.touch_pad_view));
		assertEquals(View.GONE, visibility(pad, R.id.music_player_controller_layout));
		assertEquals(View.GONE, visibility(pad, R.id.media_controller_switch_btn));

		// A media line arriving over the settings panel takes its place.
		pad.findViewById(R.id.btn_settings_left).performClick();
		send("VIDEO_PLAYER_CONTROLLER_DISPLAY,65561,Clip.mp4,Director,00:42");
		assertEquals(View.VISIBLE, visibility(pad, R.id.video_player_controller_layout));
		assertEquals(View.GONE, visibility(pad, R.id.settings_layout));
		// The back button appears alongside the video controller that replaced the settings panel.
		assertEquals(View.VISIBLE, visibility(pad, R.id.btn_back_left));
		assertEquals("Clip.mp4", text(pad, R.id.media_name));
		assertEquals("Director", text(pad, R.id.media_artist));
		assertEquals("00:42", text(pad, R.id.media_time_stamp));
		// The other controller's dismiss leaves this one.
		send("MUSIC_PLAYER_CONTROLLER_DISMISS");
		assertEquals(View.VISIBLE, visibility(pad, R.id.video_player_controller_layout));

		// A forced stop leaves no controller to go back to.
		pad.findViewById(R.id.video_switch_btn).performLongClick();
		assertEquals(View.VISIBLE, visibility(pad, R.id.media_controller_switch_btn));
		pad.forceStopMediaPlayers();
		// After the forced stop the switch button is hidden, and returning to the touchpad does
		// not bring it back.
		assertEquals(View.GONE, visibility(pad, R.id.media_controller_switch_btn));
		pad.returnToTouchpad();
		assertEquals(View.GONE, visibility(pad, R.id.media_controller_switch_btn));
	}
}
