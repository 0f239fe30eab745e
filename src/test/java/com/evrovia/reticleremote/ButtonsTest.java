/*
 * Robolectric tests that click the started pad's buttons and compare the lines written to the
 * glasses with the views' state. @Before sets the volume controller and sends a PARSE_SYNC of
 * LinesInTest.INFO, then records how many lines have been written so far. Each sent() call returns
 * only the lines written after the previous call. The tests cover key buttons, the options menu,
 * input-mode cycling, the launcher and settings panels, the bottom bar, every settings control,
 * and the music and video controllers. The helpers image, background, visibility, text and
 * rowColor read a view's state by id.
 */
package com.evrovia.reticleremote;

import static com.evrovia.reticleremote.LinesInTest.background;
import static com.evrovia.reticleremote.LinesInTest.image;
import static com.evrovia.reticleremote.LinesInTest.rowColor;
import static com.evrovia.reticleremote.LinesInTest.text;
import static com.evrovia.reticleremote.LinesInTest.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.evrovia.reticleremote.controllers.PhoneListenerController;
import com.evrovia.reticleremote.controllers.VideoPlayerController;
import com.evrovia.reticleremote.controllers.VolumeController;
import com.evrovia.reticleremote.stubs.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The pad's buttons, settings panel and media controllers, clicked on the started pad. */
@RunWith(RobolectricTestRunner.class)
public class ButtonsTest {
	private Host host;
	private PadActivity pad;
	private int mSeen;

	@Before
	public void start() throws Exception {
		host = new Host(true);
		pad = host.start();
		VolumeController.getInstance().setData(1, 15);
		VolumeController.getInstance().setData(1, false);
		host.glasses.send("PARSE_SYNC," + LinesInTest.INFO);
		host.settle();
		// mSeen skips the lines written during setup, so the first sent() call holds only what the
		// test caused.
		mSeen = host.glasses.received().size();
	}

	private void click(int id) {
		pad.findViewById(id).performClick();
		host.settle();
	}

	private void longClick(int id) {
		pad.findViewById(id).performLongClick();
		host.settle();
	}

	/** The lines the app wrote to the glasses since the last call. */
	private List<String> sent() {
		// Each call advances mSeen. A bare call, as in the launcher part, discards the lines
		// written so far.
		List<String> all = host.glasses.received();
		List<String> news = all.subList(mSeen, all.size());
		mSeen = all.size();
		return news;
	}

	/**
	 * Both sections' input-mode buttons must always carry the same icon.
	 */
	private void assertInputIcons(int icon) {
		assertEquals(icon, image(pad, R.id.btn_input_mode_left));
		assertEquals(icon, image(pad, R.id.btn_input_mode_right));
	}

	@Test
	public void theSectionButtonsSendKeysAndSwitchPanels() throws Exception {
		// Back, home and menu use the Android key codes 4, 3 and 82. Each press writes two
		// KEYCODE_CODE lines, with 0 then 1 before the code.
		click(R.id.btn_back_left);
		assertEquals(Arrays.asList("KEYCODE_CODE,0,4", "KEYCODE_CODE,1,4"), sent());
		longClick(R.id.btn_back_right);
		assertEquals(Arrays.asList("KEYCODE_CODE,0,3", "KEYCODE_CODE,1,3"), sent());
		// Calling handleLongPressBack directly writes the same pair of lines as a long press on
		// back.
		pad.handleLongPressBack();
		host.settle();
		assertEquals(Arrays.asList("KEYCODE_CODE,0,3", "KEYCODE_CODE,1,3"), sent());
		click(R.id.btn_menu_right);
		assertEquals(Arrays.asList("KEYCODE_CODE,0,82", "KEYCODE_CODE,1,82"), sent());

		// Long menu opens the phone's options menu, whose one item opens Preferences.
		AtomicReference<Menu> opened = new AtomicReference<>();
		// The proxy records the Menu passed as the second argument of onMenuOpened and forwards
		// every call to the activity's own callback. Without the forwarding the menu would never
		// open.
		Window.Callback activity = pad.getWindow().getCallback();
		pad.getWindow().setCallback((Window.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Window.Callback.class }, (proxy, method, args) -> {
					if (method.getName().equals("onMenuOpened")) opened.set((Menu) args[1]);
					return method.invoke(activity, args);
				}));
		longClick(R.id.btn_menu_left);
		// The long press on menu stays on the phone, so it writes nothing to the glasses.
		assertTrue(sent().isEmpty());
		assertEquals(1, opened.get().size());
		opened.get().performIdentifierAction(R.id.preferences, 0);
		assertEquals(Preferences.class.getName(),
				shadowOf(pad).getNextStartedActivity().getComponent().getClassName());

		// Service 11 in cursor mode: cursor, motion, selector, cursor.
		click(R.id.btn_input_mode_left);
		assertEquals(Arrays.asList("CHANGE_MODE,MOTION_MODE"), sent());
		assertInputIcons(R.drawable.icon_motion);
		click(R.id.btn_input_mode_right);
		assertEquals(Arrays.asList("CHANGE_MODE,SELECTOR_MODE"), sent());
		assertInputIcons(R.drawable.icon_selector_on);
		// Selector mode also lights the selector button in the settings panel.
		assertEquals(R.drawable.icon_selector_on, image(pad, R.id.btn_mode_selector));
		click(R.id.btn_input_mode_left);
		assertEquals(Arrays.asList("CHANGE_MODE,CURSOR_MODE"), sent());
		assertInputIcons(R.drawable.icon_cursor_on);

		// The launcher opens in place of the touch pad and lights both launcher buttons.
		// GET_ALL_APP_LIST is among the request lines that opening writes.
		click(R.id.btn_launcher_left);
		assertEquals(View.VISIBLE, visibility(pad, R.id.app_list_layout));
		assertEquals(View.GONE, visibility(pad, R.id.touch_pad_view));
		assertEquals(R.drawable.icon_launch_on, image(pad, R.id.btn_launcher_right));
		assertEquals(R.drawable.button_on, background(pad, R.id.btn_launcher_left));
		assertTrue(sent().contains("GET_ALL_APP_LIST"));
		// Settings over the launcher takes its place and hides back, menu and input.
		click(R.id.btn_settings_right);
		assertEquals(View.VISIBLE, visibility(pad, R.id.settings_layout));
		assertEquals(View.GONE, visibility(pad, R.id.app_list_layout));
		assertEquals(R.drawable.icon_launch_off, image(pad, R.id.btn_launcher_left));
		assertEquals(R.drawable.icon_settings_on, image(pad, R.id.btn_settings_left));
		for (int id : new int[] { R.id.btn_back_left, R.id.btn_menu_left, R.id.btn_input_mode_left,
				R.id.btn_back_right, R.id.btn_menu_right, R.id.btn_input_mode_right }) {
			assertEquals(View.INVISIBLE, visibility(pad, id));
		}
		// Tapping settings again returns to the touch pad, not to the launcher it replaced, and
		// shows the hidden buttons again.
		click(R.id.btn_settings_left);
		assertEquals(View.VISIBLE, visibility(pad, R.id.touch_pad_view));
		assertEquals(View.GONE, visibility(pad, R.id.settings_layout));
		assertEquals(View.VISIBLE, visibility(pad, R.id.btn_back_right));
		assertEquals(R.drawable.icon_settings_off, image(pad, R.id.btn_settings_right));
		// A second tap on the launcher button closes the panel it opened.
		click(R.id.btn_launcher_right);
		click(R.id.btn_launcher_right);
		assertEquals(View.VISIBLE, visibility(pad, R.id.touch_pad_view));
		assertEquals(View.GONE, visibility(pad, R.id.app_list_layout));
		sent();

		// doFlashLight sends its argument unchanged, and runInBackground moves the task to the
		// back.
		pad.doFlashLight(1);
		host.settle();
		assertEquals(Arrays.asList("CMMD_FLASH_LIGHT,1"), sent());
		pad.runInBackground();
		assertTrue(shadowOf(pad).isTaskMovedToBack());
	}

	/** Whether the drawn section shows a light word in the bottom strip of the button's place. */
	private static boolean wordDrawn(Bitmap section, View button) {
		// Scans a 12-pixel strip along the button's bottom edge for a pixel with red and blue both
		// above 192. The white word passes that test, while darker button art is meant not to.
		for (int y = button.getBottom() - 12; y < button.getBottom(); y++) {
			for (int x = button.getLeft(); x < button.getRight(); x++) {
				if (Color.red(section.getPixel(x, y)) > 192 && Color.blue(section.getPixel(x, y)) > 192) return true;
			}
		}
		return false;
	}

	/**
	 * NATIVE mode makes the section really render pixels. While settings is open, the settings
	 * button is shown and the back button is invisible, so only the settings button's onDraw
	 * writes its word.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aButtonsWordShowsOnlyWhileTheButtonDoes() throws Exception {
		click(R.id.btn_settings_left);
		View section = pad.findViewById(R.id.buttons_left_section);
		Bitmap drawn = Bitmap.createBitmap(section.getWidth(), section.getHeight(), Bitmap.Config.ARGB_8888);
		section.draw(new Canvas(drawn));
		assertTrue(wordDrawn(drawn, pad.findViewById(R.id.btn_settings_left)));
		assertFalse(wordDrawn(drawn, pad.findViewById(R.id.btn_back_left)));
	}

	@Test
	public void anOlderServiceOnlyTogglesCursorAndSelector() throws Exception {
		// With service version 10 the input-mode button only switches between cursor and selector
		// and never sends MOTION_MODE.
		host.glasses.send("DATA_DEVICE_INFO,{\"DEVICE_REMOTE_SERVICE_VERSION\":10}");
		host.settle();
		click(R.id.btn_input_mode_left);
		assertEquals(Arrays.asList("CHANGE_MODE,SELECTOR_MODE"), sent());
		assertInputIcons(R.drawable.icon_selector_on);
		click(R.id.btn_input_mode_right);
		assertEquals(Arrays.asList("CHANGE_MODE,CURSOR_MODE"), sent());
		assertInputIcons(R.drawable.icon_cursor_on);
	}

	@Test
	public void theBottomBarShowsAndHidesTheSectionsAndRefreshes() throws Exception {
		// Each arrow hides or shows only its own section and swaps its own background, so the left
		// arrow keeps its dismiss image after the right arrow is tapped.
		click(R.id.btn_left);
		assertEquals(View.GONE, visibility(pad, R.id.buttons_left_section));
		assertEquals(R.drawable.left_arrow_display, background(pad, R.id.btn_left));
		assertEquals(View.VISIBLE, visibility(pad, R.id.buttons_right_section));
		click(R.id.btn_left);
		assertEquals(View.VISIBLE, visibility(pad, R.id.buttons_left_section));
		assertEquals(R.drawable.left_arrow_dismiss, background(pad, R.id.btn_left));

		click(R.id.btn_right);
		assertEquals(View.GONE, visibility(pad, R.id.buttons_right_section));
		assertEquals(R.drawable.right_arrow_display, background(pad, R.id.btn_right));
		assertEquals(R.drawable.left_arrow_dismiss, background(pad, R.id.btn_left));
		click(R.id.btn_right);
		assertEquals(View.VISIBLE, visibility(pad, R.id.buttons_right_section));
		assertEquals(R.drawable.right_arrow_dismiss, background(pad, R.id.btn_right));

		// Refresh writes SYNC_ALL as its first line, and only that first line is checked.
		click(R.id.btn_refresh);
		assertEquals("SYNC_ALL", sent().get(0));
	}

	@Test
	public void theSettingsPanelSendsEachChange() throws Exception {
		click(R.id.btn_settings_left);
		// The level starts at 5, so up writes 6 and down writes 5 again.
		click(R.id.btn_volume_up);
		assertEquals(Arrays.asList("CHANGE_VOLUME,6"), sent());
		assertEquals("6", text(pad, R.id.txt_volume_level));
		click(R.id.btn_volume_down);
		assertEquals(Arrays.asList("CHANGE_VOLUME,5"), sent());
		assertEquals("5", text(pad, R.id.txt_volume_level));
		// Mute writes 0 and blanks the level text. At 0, down writes nothing, and up resumes from
		// 0 to 1.
		click(R.id.btn_mute);
		assertEquals(Arrays.asList("CHANGE_VOLUME,0"), sent());
		assertEquals(R.drawable.icon_volume_off, image(pad, R.id.img_volume_icon));
		assertEquals("", text(pad, R.id.txt_volume_level));
		click(R.id.btn_volume_down);
		assertTrue(sent().isEmpty());
		click(R.id.btn_volume_up);
		assertEquals(Arrays.asList("CHANGE_VOLUME,1"), sent());
		assertEquals(R.drawable.icon_volume_1, image(pad, R.id.img_volume_icon));

		int orange = pad.getColor(R.color.odg_orange);
		int grey = pad.getColor(R.color.setting_grey);
		// The manual list shows only after its button is tapped. Row 2 of it writes 0,2, while row
		// 2 of the auto list writes 1,50.
		click(R.id.brightness_btn_manual);
		assertEquals(View.VISIBLE, visibility(pad, R.id.manual_list));
		assertEquals(View.GONE, visibility(pad, R.id.auto_list));
		ListView manual = (ListView) pad.findViewById(R.id.manual_list);
		manual.performItemClick(manual.getChildAt(2), 2, 2);
		host.settle();
		assertEquals(Arrays.asList("CHANGE_BRIGHTNESS,0,2"), sent());
		// The chosen row turns orange and the same row of the other list turns grey, so only one
		// list ever shows a selection.
		assertEquals(orange, rowColor(pad, R.id.manual_list, 2));
		assertEquals(grey, rowColor(pad, R.id.auto_list, 2));
		assertEquals(R.drawable.button_on, background(pad, R.id.brightness_btn_manual));
		click(R.id.brightness_btn_auto);
		assertEquals(View.VISIBLE, visibility(pad, R.id.auto_list));
		ListView auto = (ListView) pad.findViewById(R.id.auto_list);
		auto.performItemClick(auto.getChildAt(2), 2, 2);
		host.settle();
		assertEquals(Arrays.asList("CHANGE_BRIGHTNESS,1,50"), sent());
		assertEquals(orange, rowColor(pad, R.id.auto_list, 2));
		assertEquals(grey, rowColor(pad, R.id.manual_list, 2));
		assertEquals(R.drawable.button_on, background(pad, R.id.brightness_btn_auto));

		click(R.id.btn_wifi_off);
		assertEquals(Arrays.asList("CHANGE_WIFI,0"), sent());
		assertEquals("NOT CONNECTED!", text(pad, R.id.txt_wifi_status));
		assertEquals("", text(pad, R.id.txt_wifi_ap_name));
		assertEquals(R.drawable.icon_wifi_0, image(pad, R.id.img_wifi_status));
		assertEquals(R.drawable.button_sm_on, background(pad, R.id.btn_wifi_off));
		// The second tap on the button that is already on writes nothing, so only one
		// CHANGE_WIFI,1 line appears.
		click(R.id.btn_wifi_on);
		click(R.id.btn_wifi_on);
		assertEquals(Arrays.asList("CHANGE_WIFI,1"), sent());
		assertEquals(R.drawable.button_sm_on, background(pad, R.id.btn_wifi_on));

		// Left, both and right write 2, 1 and 3, and each tap swaps the display image.
		click(R.id.btn_display_left);
		assertEquals(R.drawable.icon_displays_left, image(pad, R.id.img_display));
		click(R.id.btn_display_both);
		assertEquals(R.drawable.icon_displays_both, image(pad, R.id.img_display));
		click(R.id.btn_display_right);
		assertEquals(R.drawable.icon_displays_right, image(pad, R.id.img_display));
		assertEquals(R.drawable.button_sm_on, background(pad, R.id.btn_display_right));
		assertEquals(Arrays.asList("CHANGE_DISPLAY_STATE,2", "CHANGE_DISPLAY_STATE,1", "CHANGE_DISPLAY_STATE,3"), sent());

		// Each airplane tap writes its line, off as 0 and on as 1.
		click(R.id.btn_airplane_off);
		click(R.id.btn_airplane_on);
		assertEquals(Arrays.asList("CHANGE_AIRPLANE_MODE,0", "CHANGE_AIRPLANE_MODE,1"), sent());

		// The settings mode buttons change the same mode as the section buttons, and they turn the
		// other mode's icon off.
		click(R.id.btn_mode_selector);
		assertEquals(Arrays.asList("CHANGE_MODE,SELECTOR_MODE"), sent());
		assertInputIcons(R.drawable.icon_selector_on);
		assertEquals(R.drawable.icon_cursor_off, image(pad, R.id.btn_mode_cursor));
		click(R.id.btn_mode_cursor);
		assertEquals(Arrays.asList("CHANGE_MODE,CURSOR_MODE"), sent());
		assertInputIcons(R.drawable.icon_cursor_on);
		assertEquals(R.drawable.icon_selector_off, image(pad, R.id.btn_mode_selector));

		// Forwarding toggles only once the notification access is granted.
		PhoneListenerController.getInstance().setToForwardNotification(false);
		click(R.id.btn_forward_noti);
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
				shadowOf(host.app).getNextStartedActivity().getAction());
		assertFalse(PhoneListenerController.getInstance().getToForwardNotification());
		// Naming this package's NotificationListener in the secure setting grants the access. The
		// next tap then toggles forwarding instead of opening the settings screen.
		Settings.Secure.putString(pad.getContentResolver(), "enabled_notification_listeners",
				pad.getPackageName() + "/.receivers.NotificationListener");
		click(R.id.btn_forward_noti);
		assertTrue(PhoneListenerController.getInstance().getToForwardNotification());
		assertEquals(pad.getString(R.string.txt_stop_notification), text(pad, R.id.btn_forward_noti));
		click(R.id.btn_forward_noti);
		assertEquals(pad.getString(R.string.txt_forward_notification), text(pad, R.id.btn_forward_noti));
	}

	@Test
	public void theMediaControllersSendTheirCommands() throws Exception {
		// The display line brings up the music controller, after which every control tap writes
		// its command.
		host.glasses.send("MUSIC_PLAYER_CONTROLLER_DISPLAY,65568,Song.mp3,Artist A,Album B");
		host.settle();
		click(R.id.music_player_previous);
		// Both play taps write the same CMMD_MUSICPLAYER_PLAY, while the icon alternates between
		// play and pause.
		click(R.id.music_player_play);
		assertEquals(R.drawable.icon_play, image(pad, R.id.music_player_play));
		click(R.id.music_player_play);
		assertEquals(R.drawable.icon_pause, image(pad, R.id.music_player_play));
		click(R.id.music_player_next);
		assertEquals(Arrays.asList("CMMD_MUSICPLAYER_PREVIOUS", "CMMD_MUSICPLAYER_PLAY", "CMMD_MUSICPLAYER_PLAY",
				"CMMD_MUSICPLAYER_NEXT"), sent());

		host.glasses.send("VIDEO_PLAYER_CONTROLLER_DISPLAY,65561,Clip.mp4,Director,00:42");
		host.settle();
		// Showing the video controller hides the music controller.
		assertEquals(View.GONE, visibility(pad, R.id.music_player_controller_layout));
		click(R.id.video_player_rewind);
		click(R.id.video_player_play);
		assertEquals(R.drawable.icon_play, image(pad, R.id.video_player_play));
		click(R.id.video_player_ffd);
		assertEquals(Arrays.asList("CMMD_VIDEOPLAYER_REWIND", "CMMD_VIDEOPLAYER_PLAY",
				"CMMD_VIDEOPLAYER_FAST_FORWARD"), sent());
		// After the player reports a pause, a tap plays again.
		host.glasses.send("VIDEO_PLAYER_CONTROLLER_DISPLAY," + VideoPlayerController.PAUSE + ",Clip.mp4,Director,00:42");
		host.settle();
		click(R.id.video_player_play);
		assertEquals(R.drawable.icon_pause, image(pad, R.id.video_player_play));

		// A long press on the video switch returns to the touch pad and offers a button to reopen
		// the controller.
		longClick(R.id.video_switch_btn);
		assertEquals(View.VISIBLE, visibility(pad, R.id.touch_pad_view));
		assertEquals(View.GONE, visibility(pad, R.id.video_player_controller_layout));
		assertEquals(pad.getString(R.string.txt_switch_video_controller), text(pad, R.id.media_controller_switch_btn));
		// Tapping that button shows the video controller again.
		click(R.id.media_controller_switch_btn);
		assertEquals(View.VISIBLE, visibility(pad, R.id.video_player_controller_layout));
	}
}
