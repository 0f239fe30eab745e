package com.evrovia.reticleremote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evrovia.reticleremote.predictor.MotionEventClickPredictor;
import com.evrovia.reticleremote.stubs.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TouchPadTest {

	private Host host;
	private View pad;
	private long down;

	private PadActivity start(String mode) throws Exception {
		host = new Host(true);
		PadActivity activity = host.start();
		host.glasses.send("CMMD_DEVICE_CHANGE_MODE," + mode);
		host.settle();
		pad = activity.findViewById(R.id.touch_pad_view);
		MotionEventClickPredictor.getInstance().reset();
		return activity;
	}

	/** One finger: down at the first point, moves, up at the last (a tap when given one point). */
	private List<String> touch(float... xy) {
		int before = host.glasses.received().size();
		down = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			pad.dispatchTouchEvent(MotionEvent.obtain(down, down, action, xy[i], xy[i + 1], 0));
		}
		pad.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP,
				xy[xy.length - 2], xy[xy.length - 1], 0));
		host.settle();
		List<String> all = host.glasses.received();
		return all.subList(before, all.size());
	}

	private void twoFingers(int action, float x1, float y1, float x2, float y2) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		coords[0].x = x1;
		coords[0].y = y1;
		coords[1].x = x2;
		coords[1].y = y2;
		pad.dispatchTouchEvent(MotionEvent.obtain(down, down, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void cursorDragsGrowWithTheSensitivityChosenInTheSettingsAndATapSelects() throws Exception {
		PadActivity activity = start("CURSOR_MODE");
		assertEquals(List.of("CURSOR_MODE,90.0,36.0"), touch(100, 100, 130, 112));

		activity.findViewById(R.id.btn_menu_left).performLongClick();
		host.settle();
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
		ListView menu = (ListView) ((ViewGroup) windows.get(windows.size() - 1)).getChildAt(0);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		Intent next = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), next.getComponent().getClassName());
		Preferences settings = Robolectric.buildActivity(Preferences.class, next).setup().get();
		((ListPreference) settings.findPreference("PREF_CURSOR_SENSITIVITY_LEVEL")).setValue("5");

		assertEquals(List.of("CURSOR_MODE,150.0,60.0"), touch(100, 100, 130, 112));
		assertEquals(List.of("CURSOR_SELECTION"), touch(100, 100));
	}

	@Test
	public void selectorSwipesAndTapsSendDpadKeys() throws Exception {
		PadActivity activity = start("CURSOR_MODE");
		activity.findViewById(R.id.btn_settings_left).performClick();
		activity.findViewById(R.id.btn_mode_selector).performClick();
		activity.findViewById(R.id.btn_settings_left).performClick();
		host.settle();
		assertEquals(List.of("SELECTOR_MODE,22"), touch(100, 100, 150, 105, 200, 110));
		assertEquals(List.of("SELECTOR_MODE,19"), touch(100, 100, 110, 40));
		assertEquals(List.of("SELECTOR_MODE,23"), touch(100, 100));
	}

	@Test
	public void motionTouchesSetThePositionMovesSendScaledDiffsAndTwoFingersMultiTouch() throws Exception {
		start("MOTION_MODE");
		Preferences.setIntValue(Preferences.Preference.PREF_MOTION_SENSITIVITY_LEVEL, 2);
		String size = "," + pad.getWidth() + "," + pad.getHeight() + ",0,0,";
		assertEquals(List.of("MOTION_SET_NEW_POS_MODE,0" + size + "100.0,100.0,1.0,1.0",
				"MOTION_DIFF_MODE,2" + size + "20.0,10.0,1.0,1.0",
				"MOTION_DIFF_MODE,1" + size + "0.0,0.0,1.0,1.0"), touch(100, 100, 110, 105));

		host.advance(1000);
		int before = host.glasses.received().size();
		down = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 60, 0));
		twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 60, 150, 160);
		twoFingers(MotionEvent.ACTION_MOVE, 55, 65, 155, 165);
		twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 55, 65, 155, 165);
		pad.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 55, 65, 0));
		host.settle();
		List<String> sent = host.glasses.received();
		assertEquals(List.of("MOTION_SET_NEW_POS_MODE,0" + size + "50.0,60.0,1.0,1.0",
				"MULTI_TOUCH,261" + size + "50.0,60.0,150.0,160.0,1.0,1.0,1.0,1.0",
				"MULTI_TOUCH,2" + size + "55.0,65.0,155.0,165.0,1.0,1.0,1.0,1.0",
				"MULTI_TOUCH,262" + size + "55.0,65.0,155.0,165.0,1.0,1.0,1.0,1.0",
				"MULTI_TOUCH,1" + size + "55.0,65.0,155.0,165.0,1.0,1.0,1.0,1.0"), sent.subList(before, sent.size()));
	}

	@Test
	public void aTouchWithin500msOfALiftStartsWhereThatTouchLifted() throws Exception {
		start("MOTION_MODE");
		touch(100, 100, 130, 120);
		host.advance(400);
		assertEquals("130.0,120.0", startsAt(touch(300, 200)));
		host.advance(600);
		assertEquals("40.0,50.0", startsAt(touch(40, 50)));
	}

	private static String startsAt(List<String> lines) {
		String[] f = lines.get(0).split(",");
		return f[6] + "," + f[7];
	}

	@Test
	public void accelerometerReadingsReachTheGlassesOnlyWhileThePadIsInFront() throws Exception {
		start("SELECTOR_MODE");
		SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
		Runnable reading = () -> {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(host.accelerometer)
					.setValues(new float[] { 0.5f, -1f, 9.75f }).setTimestamp(1).build());
			host.settle();
		};
		int before = host.glasses.received().size();
		reading.run();
		host.pad.pause();
		reading.run();
		host.pad.resume();
		reading.run();
		List<String> sent = host.glasses.received();
		String line = "CMMD_REMOTE_SENSOR_ON_CHANGE,1234,0,0.5,-1.0,9.75";
		assertEquals(List.of(line, line), sent.subList(before, sent.size()));
	}
}
