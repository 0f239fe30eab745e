/*
 * Robolectric tests of the pad's app list panel, which opens from the left launcher button.
 * Opening it writes three list requests to the glasses. The tests answer with DATA_ALL_APP_LIST,
 * DATA_ACTIVE_APP_LIST, DATA_LAUNCHER_APP_LIST and DATA_RECENT_APP_LIST lines, then read the rows
 * back through rows(). They check sorting, the running mark, launching and stopping apps, the
 * five-entry recent list, and how malformed lines are handled.
 */
package com.evrovia.reticleremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovia.reticleremote.stubs.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

	private Host host;
	private PadActivity pad;

	/**
	 * Opening leaves the request lines as the last three written, which the first test checks in
	 * order.
	 */
	private void open() throws Exception {
		host = new Host(true);
		pad = host.start();
		pad.findViewById(R.id.btn_launcher_left).performClick();
		host.settle();
	}

	/**
	 * Settling after every line means each list update is applied before the next line or
	 * assertion.
	 */
	private void send(String line) throws Exception {
		host.glasses.send(line);
		host.settle();
	}

	private String lastSent() {
		List<String> sent = host.glasses.received();
		return sent.get(sent.size() - 1);
	}

	/** Each shown row as its name, with a trailing * when it carries the running mark. */
	private List<String> rows(int listId) {
		ListView list = pad.findViewById(listId);
		List<String> rows = new ArrayList<>();
		// getChildCount counts only the rows the ListView has laid out, which covers every row in
		// these short lists.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.appName)).getText()
					+ (row.findViewById(R.id.activeIcon).getVisibility() == View.VISIBLE ? "*" : ""));
		}
		return rows;
	}

	/**
	 * Entries arrive as name||package and are shown sorted by name. The active list marks Gallery
	 * by its package, so the row at index 2 is Music.
	 */
	@Test
	public void theAllTabListsSortedMarksRunningAndATapLaunches() throws Exception {
		open();
		List<String> sent = host.glasses.received();
		assertEquals(List.of("GET_ALL_APP_LIST", "CMMD_GET_ACTIVE_APP_LIST", "CMMD_GET_HOME_LAUNCHER_APP_LIST"),
				sent.subList(sent.size() - 3, sent.size()));
		send("DATA_ALL_APP_LIST,[\"Music||com.odg.music\",\"Camera||com.odg.camera\",\"Gallery||com.odg.gallery\"]");
		send("DATA_ACTIVE_APP_LIST,[{\"packageName\":\"com.odg.gallery\"}]");
		pad.findViewById(R.id.btn_all_apps).performClick();
		host.settle();
		assertEquals(List.of("Camera", "Gallery*", "Music"), rows(R.id.all_app_listview));

		// Launching writes LAUNCH_APPLICATION with the package, then closes the list and shows the
		// touch pad again.
		shadowOf((ListView) pad.findViewById(R.id.all_app_listview)).performItemClick(2);
		host.settle();
		assertEquals("LAUNCH_APPLICATION,com.odg.music", lastSent());
		assertEquals(View.VISIBLE, pad.findViewById(R.id.touch_pad_view).getVisibility());
		assertEquals(View.GONE, pad.findViewById(R.id.app_list_layout).getVisibility());
	}

	@Test
	public void aConfirmedLongPressStopsARunningAppAndClearsItsMark() throws Exception {
		open();
		send("DATA_ALL_APP_LIST,[\"Music||com.odg.music\",\"Camera||com.odg.camera\",\"Gallery||com.odg.gallery\"]");
		send("DATA_ACTIVE_APP_LIST,[{\"packageName\":\"com.odg.gallery\"},{\"packageName\":\"com.odg.music\"}]");
		pad.findViewById(R.id.btn_all_apps).performClick();
		host.settle();
		assertEquals(List.of("Camera", "Gallery*", "Music*"), rows(R.id.all_app_listview));
		ListView all = pad.findViewById(R.id.all_app_listview);
		int before = host.glasses.received().size();

		// The listener is called directly. Camera is not running, so a long press on it must open
		// no dialog.
		all.getOnItemLongClickListener().onItemLongClick(all, all.getChildAt(0), 0, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Music is running, so its long press asks for confirmation. Only the positive button of
		// that dialog writes a line.
		all.getOnItemLongClickListener().onItemLongClick(all, all.getChildAt(2), 2, 0);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		// The confirmed stop is the only line written since before. It also removes Music's
		// running mark, while Gallery keeps its mark.
		assertEquals(List.of("STOP_APPLICATION,com.odg.music,1"), host.glasses.received().subList(before, host.glasses.received().size()));
		assertEquals(List.of("Camera", "Gallery*", "Music"), rows(R.id.all_app_listview));
	}

	/**
	 * Intent URIs that the home list carries. The launch line sends them unchanged after the
	 * command name.
	 */
	private static final String WEB = "#Intent;component=com.odg.web/.Main;end";
	private static final String MAPS = "#Intent;component=com.odg.maps/.Main;end";

	@Test
	public void theRecentListKeepsFiveAndItsEntriesLaunchWhatTheyName() throws Exception {
		open();
		send("DATA_LAUNCHER_APP_LIST,{\"applicationList\":[{\"app_name\":\"Web\",\"intent_uri\":\"" + WEB
				+ "\"},{\"app_name\":\"Maps\",\"intent_uri\":\"" + MAPS + "\"}]}");
		pad.findViewById(R.id.btn_recent_apps).performClick();
		host.settle();
		assertEquals("GET_RECENT_APP_LIST", lastSent());
		// Of the six entries only the first five are kept and shown last to first, so F never
		// appears.
		send("DATA_RECENT_APP_LIST,[\"A||a\",\"B||b\",\"C||c\",\"D||d\",\"E||e\",\"F||f\"]");
		assertEquals(List.of("E", "D", "C", "B", "A"), rows(R.id.recent_app_listview));

		pad.findViewById(R.id.btn_home_apps).performClick();
		host.settle();
		ListView home = pad.findViewById(R.id.home_app_listview);
		// Home entries launch with LAUNCH_HOME_APPLICATION and their intent URI. Web at 0 and then
		// Maps at 1 are both launched, which adds them to the recent list.
		shadowOf(home).performItemClick(0);
		host.settle();
		assertEquals("LAUNCH_HOME_APPLICATION," + WEB, lastSent());
		assertEquals(View.VISIBLE, pad.findViewById(R.id.touch_pad_view).getVisibility());
		shadowOf(home).performItemClick(1);
		host.settle();

		pad.findViewById(R.id.btn_launcher_left).performClick();
		pad.findViewById(R.id.btn_recent_apps).performClick();
		host.settle();
		// The two launches pushed E and D off the front and added Web then Maps at the end, so the
		// list still holds five.
		assertEquals(List.of("C", "B", "A", "Web", "Maps"), rows(R.id.recent_app_listview));
		// the oldest entries were dropped; each one left still launches its own app
		shadowOf((ListView) pad.findViewById(R.id.recent_app_listview)).performItemClick(3);
		host.settle();
		// Relaunching Web from the recent list sends its URI and leaves the list order unchanged.
		assertEquals("LAUNCH_HOME_APPLICATION," + WEB, lastSent());
		assertEquals(List.of("C", "B", "A", "Web", "Maps"), rows(R.id.recent_app_listview));
	}

	@Test
	public void badEntriesAreSkippedAndBadListsEmptyTheirList() throws Exception {
		open();
		pad.findViewById(R.id.btn_all_apps).performClick();
		// The string without the delimiter and the number 7 are skipped, while the valid entries
		// around them are kept.
		send("DATA_ALL_APP_LIST,[\"Camera||com.odg.camera\",\"no delimiter\",7,\"Gallery||com.odg.gallery\"]");
		send("DATA_ACTIVE_APP_LIST,[{\"packageName\":\"com.odg.camera\"}]");
		// The launched-active line moves the running mark from the previous package to the current
		// one, so Camera loses its mark and Gallery gains it.
		send("DATA_LAUNCHED_ACTIVE_APP,{\"currentPackage\":\"com.odg.gallery\",\"previousPackage\":\"com.odg.camera\"}");
		assertEquals(List.of("Camera", "Gallery*"), rows(R.id.all_app_listview));
		// an active list that does not parse empties the running set
		send("DATA_ACTIVE_APP_LIST,{\"packageName\":\"com.odg.camera\"}");
		assertEquals(List.of("Camera", "Gallery"), rows(R.id.all_app_listview));
		// an app list that does not parse empties that list
		send("DATA_ALL_APP_LIST,[\"Music||com.odg.music\"");
		assertEquals(List.of(), rows(R.id.all_app_listview));
	}
}
