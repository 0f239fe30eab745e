/*
 * Robolectric tests that act as the glasses toward a started pad through the Host stub: each test
 * sends a DATA_APP_DEFINED_BUTTONS line with a JSON set description, lets the host settle, then
 * checks the views the pad built. The tests also read the lines the pad wrote back. They cover the
 * upper and bottom bars, the QuickAction popup that a button with sub-buttons opens, and the
 * scroll arrows driven by ExtendedHorizontalScrollView's end-state callbacks.
 */
package com.evrovia.reticleremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovia.reticleremote.stubs.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDefinedButtonsTest {

	private Host host;
	private PadActivity pad;

	/**
	 * Each test gets a fresh host and pad. The JSON follows the command name after one comma, and
	 * settle runs before returning so the bars exist when the test looks them up.
	 */
	private void start(String buttons) throws Exception {
		host = new Host(true);
		pad = host.start();
		host.glasses.send("DATA_APP_DEFINED_BUTTONS," + buttons);
		host.settle();
	}

	/**
	 * The buttons of a bar are the children of its button_sets group, in the order the JSON lists
	 * them.
	 */
	private ViewGroup bar(int barId) {
		return pad.findViewById(barId).findViewById(R.id.button_sets);
	}

	/**
	 * Throws when nothing has been sent yet, since get(-1) is out of range.
	 */
	private String lastSent() {
		List<String> sent = host.glasses.received();
		return sent.get(sent.size() - 1);
	}

	/**
	 * The qualifiers give a landscape 731 by 411 dp screen, on which the side sections and both
	 * bars must fit together.
	 */
	@Test
	@Config(qualifiers = "w731dp-h411dp-land")
	public void setsFillTheirBarsAndAPlainButtonSendsItsAction() throws Exception {
		// Position 1 fills the upper bar and position 3 the bottom bar. Shoot names image
		// resources, while Flash names none, so Flash has to fall back to its name.
		start("{\"app_name\":\"Camera\",\"button_sets\":["
				+ "{\"position\":1,\"buttons\":[{\"name\":\"Shoot\",\"buttonRes\":1000,\"buttonRes_off\":100,"
				+ "\"action\":\"SHOOT\",\"extra\":\"1\"}]},"
				+ "{\"position\":3,\"buttons\":[{\"name\":\"Flash\",\"action\":\"FLASH\",\"extra\":\"on\"}]}]}");
		assertEquals("Camera", ((TextView) pad.findViewById(R.id.current_app_name)).getText().toString());
		View upper = pad.findViewById(R.id.upper_app_defined_btn_set);
		View bottom = pad.findViewById(R.id.bottom_app_defined_btn_set);
		assertEquals(View.VISIBLE, upper.getVisibility());
		assertEquals(View.VISIBLE, bottom.getVisibility());
		// the bars leave each side section its five buttons whole, the last one included
		int side = Math.round(48 * pad.getResources().getDisplayMetrics().density);
		// The side is 48 dp in pixels; at density 2 that is 96, and each settings button must show
		// that full square.
		for (int id : new int[] {R.id.btn_settings_left, R.id.btn_settings_right}) {
			Rect shown = new Rect();
			assertTrue(pad.findViewById(id).getGlobalVisibleRect(shown));
			assertEquals(side, shown.width());
			assertEquals(side, shown.height());
		}

		View shoot = bar(R.id.upper_app_defined_btn_set).getChildAt(0);
		assertEquals(1, bar(R.id.upper_app_defined_btn_set).getChildCount());
		assertEquals(View.GONE, shoot.findViewById(R.id.name).getVisibility());
		ImageView icon = shoot.findViewById(R.id.icon);
		assertEquals(View.VISIBLE, icon.getVisibility());
		// getCurrent returns the layer of the state drawable that is shown now, which must be the
		// one made from res_icon_camera_off.
		assertEquals(R.drawable.res_icon_camera_off, shadowOf(icon.getDrawable().getCurrent()).getCreatedFromResId());
		View flash = bar(R.id.bottom_app_defined_btn_set).getChildAt(0);
		assertEquals(View.GONE, flash.findViewById(R.id.icon).getVisibility());
		assertEquals("Flash", ((TextView) flash.findViewById(R.id.name)).getText().toString());

		// A plain button sends its action and extra joined by commas, with no popup in between.
		shoot.performClick();
		host.settle();
		assertEquals("CMMD_APP_DEFINED_ACTION,SHOOT,1", lastSent());
		flash.performClick();
		host.settle();
		assertEquals("CMMD_APP_DEFINED_ACTION,FLASH,on", lastSent());

		// The remove line hides both bars and also drops their buttons, so a later set starts from
		// empty bars.
		host.glasses.send("DATA_REMOVE_APP_DEFINED_BUTTONS");
		host.settle();
		assertEquals(View.GONE, upper.getVisibility());
		assertEquals(View.GONE, bottom.getVisibility());
		assertEquals(0, bar(R.id.upper_app_defined_btn_set).getChildCount());
		assertEquals(0, bar(R.id.bottom_app_defined_btn_set).getChildCount());
	}

	@Test
	public void aButtonWithSubButtonsOpensAPopupWhoseItemSendsAndCloses() throws Exception {
		// Pano names no image, so its entry shows the title. Video names one, so QuickAction hides
		// Video's title and shows the image instead.
		start("{\"app_name\":\"Camera\",\"button_sets\":[{\"position\":3,\"buttons\":[{\"name\":\"Mode\",\"sub_buttons\":["
				+ "{\"name\":\"Pano\",\"action\":\"MODE\",\"extra\":\"pano\"},"
				+ "{\"name\":\"Video\",\"buttonRes\":1003,\"action\":\"MODE\",\"extra\":\"video\"}]}]}]}");
		// The count is taken before the tap, so the check after it proves that a button with
		// sub-buttons writes nothing itself.
		int before = host.glasses.received().size();
		bar(R.id.bottom_app_defined_btn_set).getChildAt(0).performClick();
		host.settle();
		assertEquals(before, host.glasses.received().size());
		PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// tracks holds the entries in the order they were added, so index 1 is Video.
		ViewGroup items = popup.getContentView().findViewById(R.id.tracks);
		assertEquals(2, items.getChildCount());
		assertEquals("Pano", ((TextView) items.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.GONE, items.getChildAt(1).findViewById(R.id.tv_title).getVisibility());

		items.getChildAt(1).performClick();
		host.settle();
		assertEquals("CMMD_APP_DEFINED_ACTION,MODE,video", lastSent());
		// Choosing an entry both sends that sub-button's line and closes the popup.
		assertFalse(popup.isShowing());
	}

	/**
	 * Twelve buttons overflow the upper bar, so the arrows start as previous hidden and next
	 * shown.
	 */
	@Test
	public void theArrowsShowWhileThereIsMoreToScrollTo() throws Exception {
		StringBuilder buttons = new StringBuilder();
		for (int i = 0; i < 12; i++) {
			buttons.append(i == 0 ? "" : ",").append("{\"name\":\"Button ").append(i).append("\",\"action\":\"A\"}");
		}
		start("{\"app_name\":\"Many\",\"button_sets\":[{\"position\":1,\"buttons\":[" + buttons + "]}]}");
		View upper = pad.findViewById(R.id.upper_app_defined_btn_set);
		View previous = upper.findViewById(R.id.previous);
		View next = upper.findViewById(R.id.next);
		HorizontalScrollView scroller = upper.findViewById(R.id.buttonScroller);
		assertEquals(View.INVISIBLE, previous.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());

		// HorizontalScrollView clamps scrollTo to the content, so 100000 lands on the right end.
		// 50 sits between the two ends, which shows both arrows.
		scroller.scrollTo(50, 0);
		assertEquals(View.VISIBLE, previous.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());
		scroller.scrollTo(100000, 0);
		assertEquals(View.VISIBLE, previous.getVisibility());
		assertEquals(View.INVISIBLE, next.getVisibility());
		scroller.scrollTo(50, 0);
		assertEquals(View.VISIBLE, next.getVisibility());
		// Ending at the right end before the new set makes the last check prove that both arrows
		// were updated from a scrolled state.
		scroller.scrollTo(100000, 0);

		// a new set that fits leaves nothing to scroll to
		host.glasses.send("DATA_APP_DEFINED_BUTTONS,{\"button_sets\":[{\"buttons\":[{\"name\":\"One\"}]}]}");
		host.settle();
		assertEquals(View.INVISIBLE, previous.getVisibility());
		assertEquals(View.INVISIBLE, next.getVisibility());
	}
}
