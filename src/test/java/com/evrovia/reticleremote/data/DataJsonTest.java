package com.evrovia.reticleremote.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evrovia.reticleremote.data.buttons.AdaptiveButton;
import com.evrovia.reticleremote.data.buttons.AdaptiveUI;

import org.junit.Test;

/**
 * The JSON the glasses send maps onto the data classes by key, and input the callers test for
 * null comes back as null instead of throwing.
 */
public class DataJsonTest {

	@Test
	public void homeListReadsEntriesAndLeavesMissingKeysNull() {
		HomeAppList list = HomeAppList.fromJson("{\"applicationList\":["
				+ "{\"app_name\":\"Camera\",\"package_name\":\"com.x.cam\"},"
				+ "{\"app_name\":\"Web\",\"intent_uri\":\"#Intent;component=com.x.web/.Main;end\"}]}");
		assertEquals(2, list.applicationList.size());
		assertEquals("Camera", list.applicationList.get(0).app_name);
		assertEquals("com.x.cam", list.applicationList.get(0).package_name);
		assertNull(list.applicationList.get(0).intent_uri);
		assertNull(list.applicationList.get(1).package_name);
		assertEquals("#Intent;component=com.x.web/.Main;end", list.applicationList.get(1).intent_uri);

		assertNull(HomeAppList.fromJson("{}").applicationList);
	}

	@Test
	public void malformedJsonGivesNullWhereCallersCheckNull() {
		assertNull(HomeAppList.fromJson("{\"applicationList\":[{\"app_name\":"));
		assertNull(HomeAppList.fromJson("[]"));
		assertNull(HomeAppList.fromJson(""));
		assertNull(ActiveAppList.fromJson("{\"packageName\":\"a\"}"));
		assertNull(ActiveAppList.fromJson("not json"));
		assertNull(AdaptiveUI.fromJson("{\"button_sets\":7}"));
		assertNull(AdaptiveUI.fromJson(null));
	}

	@Test
	public void activeListAndLaunchedAppReadTheirKeys() {
		ActiveAppList[] active = ActiveAppList.fromJson("[{\"packageName\":\"a\"},{\"packageName\":\"b\"}]");
		assertEquals(2, active.length);
		assertEquals("b", active[1].packageName);

		CurrentLaunchedApp app = CurrentLaunchedApp.fromJson("{\"currentPackage\":\"c\"}");
		assertEquals("c", app.currentPackage);
		assertNull(app.previousPackage);
	}

	@Test
	public void adaptiveUiReadsSetsButtonsAndSubButtons() {
		AdaptiveUI ui = AdaptiveUI.fromJson("{\"app_name\":\"Cam\",\"button_sets\":[{\"position\":3,\"buttons\":["
				+ "{\"name\":\"Shoot\",\"buttonRes\":1000,\"buttonRes_off\":100,\"action\":\"SHOOT\",\"extra\":1},"
				+ "{\"name\":\"Mode\",\"sub_buttons\":[{\"name\":\"Pano\",\"action\":\"MODE\",\"extra\":\"pano\"}]}]}]}");
		assertEquals("Cam", ui.app_name);
		assertEquals(3, ui.button_sets[0].position);
		AdaptiveButton shoot = ui.button_sets[0].buttons[0];
		assertEquals(1000, shoot.buttonRes);
		assertEquals(100, shoot.buttonRes_off);
		assertEquals("SHOOT", shoot.action);
		assertEquals("1", shoot.extra);
		assertNull(shoot.sub_buttons);
		AdaptiveButton mode = ui.button_sets[0].buttons[1];
		// no image ids: 0, which the controller treats as a text button
		assertEquals(0, mode.buttonRes);
		assertEquals("Pano", mode.sub_buttons[0].name);
		assertEquals("pano", mode.sub_buttons[0].extra);
	}
}
