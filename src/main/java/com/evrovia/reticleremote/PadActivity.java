/*
 * The main screen of the remote. It binds BackgroundConnectService and registers an AIDL callback
 * that receives each line from the glasses. handleLine dispatches each line by its key to the
 * singleton controllers, the app controller, the media panels and the on-screen keyboard. Input
 * flows the other way: buttons, keyboard keys and touchpad gestures become command strings sent
 * through sendData, which drops them while no service is bound. showPanel keeps one of the five
 * panels visible. mMode selects how touchpad gestures are encoded, and mActiveMediaController
 * records which media panel the switch button leads to.
 */
package com.evrovia.reticleremote;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovia.reticleremote.background.BackgroundConnectService;
import com.evrovia.reticleremote.background.IAidlCmd;
import com.evrovia.reticleremote.background.IBackgroundConnectService;
import com.evrovia.reticleremote.controllers.AirplaneModeController;
import com.evrovia.reticleremote.controllers.AppDefinedButtonController;
import com.evrovia.reticleremote.controllers.BatteryController;
import com.evrovia.reticleremote.controllers.BrightnessController;
import com.evrovia.reticleremote.controllers.DispatchSensorInfoController;
import com.evrovia.reticleremote.controllers.DisplayController;
import com.evrovia.reticleremote.controllers.InputModeController;
import com.evrovia.reticleremote.controllers.MusicPlayerController;
import com.evrovia.reticleremote.controllers.PairDeviceController;
import com.evrovia.reticleremote.controllers.PhoneListenerController;
import com.evrovia.reticleremote.controllers.VideoPlayerController;
import com.evrovia.reticleremote.controllers.VolumeController;
import com.evrovia.reticleremote.controllers.WifiController;
import com.evrovia.reticleremote.keyboard.input.IKeyConstants;
import com.evrovia.reticleremote.keyboard.input.Suggest;
import com.evrovia.reticleremote.keyboard.input.TypedWordAlternatives;
import com.evrovia.reticleremote.keyboard.input.WordComposer;
import com.evrovia.reticleremote.keyboard.view.AVKeyboardView;
import com.evrovia.reticleremote.predictor.CommandTracker;
import com.evrovia.reticleremote.predictor.CursorTracker;
import com.evrovia.reticleremote.predictor.CustomMotionEvent;
import com.evrovia.reticleremote.predictor.MotionEventClickPredictor;
import com.evrovia.reticleremote.predictor.MultiTouchTracker;
import com.evrovia.reticleremote.predictor.SelectorTracker;
import com.evrovia.reticleremote.predictor.SingleTouchTracker;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Set;

/**
 * The main screen: touchpad, button sections, launcher and settings panels and media controllers.
 * It binds BackgroundConnectService, which owns the link to the glasses, and turns each line the
 * glasses send into controller calls.
 */
public class PadActivity extends Activity implements ActivityCallback {

	/**
	 * The constant names must match the mode text the glasses send, because changeMode receives it
	 * through MODE.valueOf.
	 */
	public enum MODE { CURSOR_MODE, SELECTOR_MODE, MOTION_MODE }

	/**
	 * Values of mActiveMediaController; NO_MEDIA_CONTROLLER hides the switch button in showPanel.
	 */
	private static final int NO_MEDIA_CONTROLLER = 0;
	private static final int MUSIC_CONTROLLER = 1;
	private static final int VIDEO_CONTROLLER = 2;

	private MODE mMode = MODE.SELECTOR_MODE;
	private ButtonController mLeftButtons;
	private ButtonController mRightButtons;
	private BottomController mBottomController;
	private AppController mAppController;
	private IBackgroundConnectService mService;
	/**
	 * Lets syncAllRefresh resume sensor dispatch only while the activity is in the foreground.
	 */
	private boolean mIsResumed = false;
	private int mActiveMediaController = NO_MEDIA_CONTROLLER;

	private View mTouchPad;
	private View mAppListLayout;
	private View mSettingsLayout;
	private View mMusicLayout;
	private View mVideoLayout;
	private Button mMediaSwitchBtn;
	private TextView mCurrentAppName;

	// touchpad state
	private float mLastX, mLastY, mDownX, mDownY;
	/**
	 * Set once the finger strays more than mTouchSlop from the down point in either axis; a lift
	 * with it still false counts as a tap.
	 */
	private boolean mIsMoved;
	/**
	 * Set by any two-pointer event in motion mode and cleared only at the next ACTION_DOWN.
	 */
	private boolean mIsMultiTouch;
	private int mTouchSlop;

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The callback is registered before connectDevice runs, so lines and state reports
			// from the new link reach this activity.
			mService = IBackgroundConnectService.Stub.asInterface(binder);
			try {
				mService.registerCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			PhoneListenerController.getInstance().setService(mService);
			// The link is attempted as soon as the service binds, without a button press.
			connectDevice();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Until the service binds again, sendData, refresh and the connect button do nothing.
			mService = null;
		}
	};

	/**
	 * Called by the service on the main thread, as its handler runs there.
	 */
	private final IAidlCmd.Stub mCallback = new IAidlCmd.Stub() {
		@Override
		public void handleData(String data) {
			handleLine(data);
		}

		@Override
		public void enableUI() {
			PairDeviceController.getInstance().populateDevice();
		}

		// Re-initialises sensor dispatch on each full resync and restarts it only when the
		// activity is resumed, matching what onResume would do.
		@Override
		public void syncAllRefresh() {
			DispatchSensorInfoController.getInstance().init(PadActivity.this, PadActivity.this);
			if (mIsResumed) {
				DispatchSensorInfoController.getInstance().onResume();
			}
		}

		@Override
		public void onLostConnection(String message) {
			linkDown(message);
		}

		@Override
		public void onUnableToConnect(String message) {
			linkDown(message);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mTouchPad = findViewById(R.id.touch_pad_view);
		mAppListLayout = findViewById(R.id.app_list_layout);
		mSettingsLayout = findViewById(R.id.settings_layout);
		mMusicLayout = findViewById(R.id.music_player_controller_layout);
		mVideoLayout = findViewById(R.id.video_player_controller_layout);
		mCurrentAppName = (TextView) findViewById(R.id.current_app_name);
		mMediaSwitchBtn = (Button) findViewById(R.id.media_controller_switch_btn);
		mMediaSwitchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchFromTouchPadView();
			}
		});

		ButtonController.ButtonRes left = new ButtonController.ButtonRes();
		left.sectionId = R.id.buttons_left_section;
		left.backResId = R.id.btn_back_left;
		left.menuResId = R.id.btn_menu_left;
		left.inputResId = R.id.btn_input_mode_left;
		left.launcherResId = R.id.btn_launcher_left;
		left.settingResId = R.id.btn_settings_left;
		mLeftButtons = new ButtonController(left, this, this, this);
		ButtonController.ButtonRes right = new ButtonController.ButtonRes();
		right.sectionId = R.id.buttons_right_section;
		right.backResId = R.id.btn_back_right;
		right.menuResId = R.id.btn_menu_right;
		right.inputResId = R.id.btn_input_mode_right;
		right.launcherResId = R.id.btn_launcher_right;
		right.settingResId = R.id.btn_settings_right;
		mRightButtons = new ButtonController(right, this, this, this);
		mBottomController = new BottomController(this, this);
		mAppController = new AppController(this, this, this);

		// These run before bindService below, so every controller is initialised before any line
		// from the glasses is dispatched to it.
		VolumeController.getInstance().init(this, this);
		BrightnessController.getInstance().init(this, this);
		WifiController.getInstance().init(this, this);
		DisplayController.getInstance().init(this, this);
		AirplaneModeController.getInstance().init(this, this);
		BatteryController.getInstance().init(this, this);
		InputModeController.getInstance().init(this, this);
		PairDeviceController.getInstance().init(this, this);
		PhoneListenerController.getInstance().init(this, this);
		MusicPlayerController.getInstance().init(this, this);
		VideoPlayerController.getInstance().init(this, this);
		AppDefinedButtonController.getInstance().init(this, this);
		// The input-mode controller and both mode icons start from mMode, SELECTOR_MODE.
		InputModeController.getInstance().setData(mMode);
		updateModeImage(mMode);

		findViewById(R.id.btn_connect_device).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (mService == null) return;
					// Works as a toggle: an idle link starts a connection, and any other state,
					// connecting or connected, is stopped.
					if (mService.getState() == BluetoothListenerService.STATE_NONE) {
						connectDevice();
					} else {
						mService.stop();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});

		initKeyboard();

		// Touch slop in pixels for this device, the distance a finger may drift and still count as
		// a tap in onTouchPad.
		mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
		mTouchPad.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTouchPad(event);
				// Returning true keeps the pad receiving the move and up events of every gesture
				// it starts.
				return true;
			}
		});

		// The link and the forwarded calls and SMS need the user's grant.
		requestPermissions(new String[] { Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_CALL_LOG, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS }, 0);
		// BIND_AUTO_CREATE creates the service if it is not running; the binding is released in
		// onDestroy.
		bindService(new Intent(this, BackgroundConnectService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsResumed = true;
		DispatchSensorInfoController.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		mIsResumed = false;
		DispatchSensorInfoController.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The callback is unregistered before unbinding so the service stops calling into this
		// activity; if the service never connected, only the unbind runs.
		if (mService != null) {
			try {
				mService.unregisterCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		unbindService(mConnection);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pad_option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.preferences) {
			startActivity(new Intent(this, Preferences.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Connects to the last connected device, else to the first bonded one.
	 */
	private void connectDevice() {
		// Prefers the remembered address; otherwise takes whichever bonded device the set's
		// iterator yields first, an order that Set does not fix.
		String address = TheApplication.getInstance().getLastConnectedDevice();
		if (address == null) {
			Set<BluetoothDevice> bonded = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
			Iterator<BluetoothDevice> it = bonded.iterator();
			if (it.hasNext()) address = it.next().getAddress();
		}
		// With no remembered and no bonded device, or no bound service, nothing is attempted; the
		// connection is always requested as secure.
		if (address != null && mService != null) {
			try {
				mService.connectDevice(address, true);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shared by the lost-connection and unable-to-connect callbacks: both show the message and
	 * clear the app-defined buttons.
	 */
	private void linkDown(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		AppDefinedButtonController.getInstance().clean();
	}

	/**
	 * One line from the glasses: KEY,payload, split at the first comma. A line with an unknown key
	 * or a payload that does not parse is skipped.
	 */
	void handleLine(String line) {
		// Example: "KEY,a,b" gives key "KEY" and data "a,b"; "KEY" alone gives null data, so a
		// branch that needs a payload throws, and the line is logged and skipped.
		int comma = line.indexOf(',');
		String key = comma < 0 ? line : line.substring(0, comma);
		String data = comma < 0 ? null : line.substring(comma + 1);
		try {
			if (key.equals(DeviceCommands.CMMD_DEVICE_PARSE_SYNC)) {
				// A sync line bundles many lines joined by the divider. Each non-empty part goes
				// through handleLine with its own try block, so a bad part skips only itself.
				for (String part : data.split(StringResources.DATA_SYNC_DIVIDER)) {
					if (part.length() > 0) handleLine(part);
				}
			} else if (key.equals(DeviceCommands.DATA_DEVICE_INFO)) {
				handleDeviceInfo(new JSONObject(data));
			} else if (key.equals(DeviceCommands.DATA_ALL_APP_LIST)) {
				mAppController.handleApplicationList(data, true, this);
			} else if (key.equals(DeviceCommands.DATA_RECENT_APP_LIST)) {
				mAppController.handleApplicationList(data, false, this);
			} else if (key.equals(DeviceCommands.DATA_ACTIVE_APP_LIST)) {
				mAppController.handleActiveApplicationList(data, this);
			} else if (key.equals(DeviceCommands.DATA_LAUNCHER_APP_LIST)) {
				mAppController.handleLauncherHomeAppList(data);
			} else if (key.equals(DeviceCommands.DATA_LAUNCHED_ACTIVE_APP)) {
				mAppController.handleCurrentLaunchedApp(data);
			} else if (key.equals(DeviceCommands.DATA_APP_DEFINED_BUTTONS)) {
				// The old set is cleared before parsing, so buttons from an earlier set never
				// remain beside the new ones.
				AppDefinedButtonController.getInstance().clean();
				AppDefinedButtonController.getInstance().parse(this, data);
			} else if (key.equals(DeviceCommands.DATA_REMOVE_APP_DEFINED_BUTTONS)) {
				AppDefinedButtonController.getInstance().clean();
			} else if (key.startsWith(DeviceCommands.CMMD_MUSIC_PLAYER_PREFIX)) {
				if (key.equals(DeviceCommands.CMMD_MUSIC_PLAYER_CONTROLLER_DISPLAY)) {
					// The limit of 4 splits only at the first three commas, so the last field
					// keeps any commas of its own: "3,a,b,c,d" gives 3, "a", "b" and "c,d". Fewer
					// than four fields throws, and the line is skipped before the panel opens.
					String[] f = data.split(",", 4);
					MusicPlayerController.getInstance().updateMedia(Integer.parseInt(f[0]), f[1], f[2], f[3]);
					showMediaController(MUSIC_CONTROLLER);
				} else if (key.equals(DeviceCommands.CMMD_MUSIC_PLAYER_CONTROLLER_DISMISS)) {
					dismissMediaController(MUSIC_CONTROLLER);
				}
			} else if (key.startsWith(DeviceCommands.CMMD_VIDEO_PLAYER_PREFIX)) {
				if (key.equals(DeviceCommands.CMMD_VIDEO_PLAYER_CONTROLLER_DISPLAY)) {
					String[] f = data.split(",", 4);
					VideoPlayerController.getInstance().updateMedia(Integer.parseInt(f[0]), f[1], f[2], f[3]);
					showMediaController(VIDEO_CONTROLLER);
				} else if (key.equals(DeviceCommands.CMMD_VIDEO_PLAYER_CONTROLLER_DISMISS)) {
					dismissMediaController(VIDEO_CONTROLLER);
				}
			} else if (key.equals(DeviceCommands.CMMD_DEVICE_CHANGE_MODE)) {
				// The trim drops surrounding whitespace such as a trailing carriage return; an
				// unknown name makes valueOf throw, and the line is skipped.
				changeMode(MODE.valueOf(data.trim()));
			} else if (key.equals(DeviceCommands.CMMD_DEVICE_FORCE_SYNC)) {
				handleRefreshButton();
			} else if (key.equals(DeviceCommands.CMMD_DEVICE_DISPLAY_KEYBOARD)) {
				showKeyboard(data);
			} else if (key.equals(DeviceCommands.CMMD_DEVICE_DISMISS_KEYBOARD)) {
				hideKeyboard();
			} else if (key.equals(DeviceCommands.CMMD_EDITABLE_TXT)) {
				setEditableText(data);
			}
		} catch (Exception e) {
			// Every exception is caught here, so one malformed line never escapes into the service
			// callback.
			TheApplication.DEBUGLOG("Skipped line: " + line + " (" + e + ")");
		}
	}

	/**
	 * Each key present in the device info updates its controller.
	 */
	private void handleDeviceInfo(JSONObject info) throws Exception {
		// Volume and its maximum apply only together, as do brightness mode and value. Because
		// exceptions leave this method, a bad value stops every key after it from being applied.
		if (info.has(DeviceCommands.DEVICE_VOLUME) && info.has(DeviceCommands.DEVICE_MAX_VOLUME)) {
			VolumeController.getInstance().setData(info.getInt(DeviceCommands.DEVICE_VOLUME),
					info.getInt(DeviceCommands.DEVICE_MAX_VOLUME));
		}
		if (info.has(DeviceCommands.DEVICE_BRIGHTNESS_MODE) && info.has(DeviceCommands.DEVICE_BRIGHTNESS_VALUE)) {
			BrightnessController.getInstance().setData(info.getInt(DeviceCommands.DEVICE_BRIGHTNESS_MODE),
					info.getInt(DeviceCommands.DEVICE_BRIGHTNESS_VALUE));
		}
		// Only the enabled flag is required; missing access point, strength, speed or security
		// fall back to optString's empty string and optInt's 0.
		if (info.has(DeviceCommands.DEVICE_WIFI_ENABLED)) {
			WifiController.getInstance().setData(info.optString(DeviceCommands.DEVICE_WIFI_AP),
					info.optInt(DeviceCommands.DEVICE_WIFI_STRENGTH), info.optString(DeviceCommands.DEVICE_WIFI_SPEED),
					info.optString(DeviceCommands.DEVICE_WIFI_SECURITY), info.getBoolean(DeviceCommands.DEVICE_WIFI_ENABLED));
		}
		if (info.has(DeviceCommands.DEVICE_DISPLAY_STATE)) {
			DisplayController.getInstance().setData(info.getInt(DeviceCommands.DEVICE_DISPLAY_STATE));
		}
		if (info.has(DeviceCommands.DEVICE_INPUT_MODE)) {
			changeMode(MODE.valueOf(info.getString(DeviceCommands.DEVICE_INPUT_MODE)));
		}
		if (info.has(DeviceCommands.DEVICE_BATTERY_LEVEL)) {
			BatteryController.getInstance().setData(info.getInt(DeviceCommands.DEVICE_BATTERY_LEVEL),
					info.optBoolean(DeviceCommands.DEVICE_BATTERY_CHARGING));
		}
		if (info.has(DeviceCommands.DEVICE_AIRPLANE_MODE)) {
			AirplaneModeController.getInstance().setData(info.getInt(DeviceCommands.DEVICE_AIRPLANE_MODE));
		}
		if (info.has(DeviceCommands.DEVICE_REMOTE_SERVICE_VERSION)) {
			TheApplication.getInstance().mDeviceData.remote_service_version =
					info.getInt(DeviceCommands.DEVICE_REMOTE_SERVICE_VERSION);
		}
	}

	/**
	 * Updates the input-mode controller, the field and both icons together, while setMode alone
	 * changes only the field.
	 */
	private void changeMode(MODE mode) {
		InputModeController.getInstance().setData(mode);
		setMode(mode);
		updateModeImage(mode);
	}

	private void showPanel(View panel) {
		// Shows only the given panel; the switch button appears only over the touchpad and only
		// while a media controller is active.
		mTouchPad.setVisibility(panel == mTouchPad ? View.VISIBLE : View.GONE);
		mAppListLayout.setVisibility(panel == mAppListLayout ? View.VISIBLE : View.GONE);
		mSettingsLayout.setVisibility(panel == mSettingsLayout ? View.VISIBLE : View.GONE);
		mMusicLayout.setVisibility(panel == mMusicLayout ? View.VISIBLE : View.GONE);
		mVideoLayout.setVisibility(panel == mVideoLayout ? View.VISIBLE : View.GONE);
		mMediaSwitchBtn.setVisibility(panel == mTouchPad && mActiveMediaController != NO_MEDIA_CONTROLLER
				? View.VISIBLE : View.GONE);
	}

	/**
	 * Sets the switch button text for the given controller, then moves straight to that
	 * controller's panel.
	 */
	private void showMediaController(int controller) {
		mActiveMediaController = controller;
		mMediaSwitchBtn.setText(controller == MUSIC_CONTROLLER ? R.string.txt_switch_music_controller
				: R.string.txt_switch_video_controller);
		switchFromTouchPadView();
	}

	/**
	 * Only the active controller is dismissed, so a dismiss for music arriving while video is
	 * shown changes nothing.
	 */
	private void dismissMediaController(int controller) {
		if (mActiveMediaController == controller) {
			mActiveMediaController = NO_MEDIA_CONTROLLER;
			returnToTouchpad();
		}
	}

	@Override
	public void switchFromTouchPadView() {
		if (mActiveMediaController == MUSIC_CONTROLLER) {
			// returnToTouchpad first clears the launcher and settings focus on both sections, then
			// the media panel replaces the touchpad; with no active controller neither branch
			// runs.
			returnToTouchpad();
			showPanel(mMusicLayout);
		} else if (mActiveMediaController == VIDEO_CONTROLLER) {
			returnToTouchpad();
			showPanel(mVideoLayout);
		}
	}

	@Override
	public void returnToTouchpad() {
		mLeftButtons.unFocusLaunch();
		mRightButtons.unFocusLaunch();
		mLeftButtons.unFocusSetting();
		mRightButtons.unFocusSetting();
		showPanel(mTouchPad);
	}

	@Override
	public void switchFromController() {
		returnToTouchpad();
	}

	@Override
	public void forceStopMediaPlayers() {
		// Hides both media panels and the switch button without calling showPanel, so the touchpad
		// and other panels keep their current visibility.
		mActiveMediaController = NO_MEDIA_CONTROLLER;
		mMusicLayout.setVisibility(View.GONE);
		mVideoLayout.setVisibility(View.GONE);
		mMediaSwitchBtn.setVisibility(View.GONE);
	}

	@Override
	public void sendData(String string) {
		// Commands sent while no service is bound are dropped without notice; a RemoteException is
		// only printed.
		if (mService != null) {
			try {
				mService.write(string);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setMode(MODE mode) {
		mMode = mode;
	}

	@Override
	public void updateModeImage(MODE mode) {
		mLeftButtons.setInputModeIcon(mode);
		mRightButtons.setInputModeIcon(mode);
	}

	@Override
	public void updateCurrentAppName(String name) {
		mCurrentAppName.setText(name);
	}

	@Override
	public void getRecentApps() {
		// Each request is its own line, ended with a newline.
		sendData(OdgDeviceCommands.CMMD_GET_RECENT_APP_LIST + "\n");
	}

	private void sendKey(int keyCode) {
		// A key press goes out as two commands, a down and then an up with the same key code.
		sendData(CommandTracker.generateCommand(OdgDeviceCommands.KEYCODE_CODE, KeyEvent.ACTION_DOWN, keyCode));
		sendData(CommandTracker.generateCommand(OdgDeviceCommands.KEYCODE_CODE, KeyEvent.ACTION_UP, keyCode));
	}

	@Override
	public void handleBack() {
		sendKey(KeyEvent.KEYCODE_BACK);
	}

	@Override
	public void handleHome() {
		sendKey(KeyEvent.KEYCODE_HOME);
	}

	@Override
	public void handleMenu() {
		sendKey(KeyEvent.KEYCODE_MENU);
	}

	@Override
	public void handleLongPressBack() {
		// A long press on back sends home.
		handleHome();
	}

	@Override
	public void handleLongPressMenu() {
		openOptionsMenu();
	}

	@Override
	public void handleLauncher() {
		// Pressing the launcher button while the app list is showing closes it. Otherwise the list
		// opens and requests the full, active and home launcher lists, whose replies return
		// through handleLine.
		if (mAppListLayout.getVisibility() == View.VISIBLE) {
			returnToTouchpad();
			return;
		}
		returnToTouchpad();
		mLeftButtons.focusLaunch();
		mRightButtons.focusLaunch();
		showPanel(mAppListLayout);
		sendData(OdgDeviceCommands.CMMD_GET_ALL_APP_LIST + "\n");
		sendData(OdgDeviceCommands.CMMD_GET_ACTIVE_APP_LIST + "\n");
		sendData(OdgDeviceCommands.CMMD_GET_HOME_LAUNCHER_APP_LIST + "\n");
	}

	@Override
	public void handleSetting() {
		if (mSettingsLayout.getVisibility() == View.VISIBLE) {
			returnToTouchpad();
			return;
		}
		returnToTouchpad();
		mLeftButtons.focusSetting();
		mRightButtons.focusSetting();
		showPanel(mSettingsLayout);
	}

	@Override
	public void handleLeftButton() {
		// A toggle: a visible section is hidden and a hidden one shown; the bottom controller is
		// told which side, true for left, and whether it was hidden.
		boolean dismiss = mLeftButtons.getVisibility() == View.VISIBLE;
		mLeftButtons.setVisibility(dismiss ? View.GONE : View.VISIBLE);
		mBottomController.changeBtnState(true, dismiss);
	}

	@Override
	public void handleRightButton() {
		boolean dismiss = mRightButtons.getVisibility() == View.VISIBLE;
		mRightButtons.setVisibility(dismiss ? View.GONE : View.VISIBLE);
		mBottomController.changeBtnState(false, dismiss);
	}

	@Override
	public void handleRefreshButton() {
		if (mService != null) {
			try {
				// Also reached from the glasses' force-sync line, so both paths request the same
				// resync.
				mService.reSyncAll();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void doFlashLight(int action) {
		sendData(OdgDeviceCommands.CMMD_FLASH_LIGHT + "," + action + "\n");
	}

	@Override
	public void runInBackground() {
		moveTaskToBack(true);
	}

	@Override
	public void onCreateSensor(String sensorData) {
		sendData(sensorData);
	}

	@Override
	public void onSensorChange(String sensorData) {
		sendData(sensorData);
	}

	@Override
	public void handleAppDefinedAction(String action) {
		sendData(action);
	}

	@Override
	public void forwardNotification(String pNotification) {
		PhoneListenerController.getInstance().forwardNotification(pNotification);
	}

	private ViewGroup mKeyboardLayout;
	private AVKeyboardView mKeyboardView;
	private TextView mInputText;
	private LinearLayout mAlternativesStrip;
	/**
	 * Holds the characters of the word currently being typed; showAlternatives fills the strip
	 * from it, and every path that ends the word resets it.
	 */
	private final WordComposer mTypedWord = new WordComposer();
	private Suggest mSuggest;

	/**
	 * Finds the keyboard area of main.xml and puts the strip of alternatives between the edited
	 * text and the keys.
	 */
	private void initKeyboard() {
		mKeyboardView = (AVKeyboardView) findViewById(R.id.keyboardview);
		mInputText = (TextView) findViewById(R.id.inputText);
		mKeyboardLayout = (ViewGroup) mKeyboardView.getParent();

		// The strip scrolls sideways when the alternatives are wider than the screen.
		HorizontalScrollView scroller = new HorizontalScrollView(this);
		scroller.setBackgroundColor(getResources().getColor(R.color.odgkeyboard_extension_background));
		mAlternativesStrip = new LinearLayout(this);
		scroller.addView(mAlternativesStrip, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Inserted at the keyboard's own index, which moves the keyboard down one place, so the
		// strip sits directly above the keys at the candidate strip height.
		mKeyboardLayout.addView(scroller, mKeyboardLayout.indexOfChild(mKeyboardView),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						getResources().getDimensionPixelSize(R.dimen.candidate_strip_height)));

		mSuggest = new Suggest(this);
		mKeyboardView.setOnKeyboardActionListener(new AVKeyboardView.OnKeyboardActionListener() {
			@Override
			public void onKey(int primaryCode) {
				onKeyboardKey(primaryCode);
			}
		});
	}

	/**
	 * imeOptions: the EditorInfo ime options of the field on the glasses, as text; null or empty
	 * for none.
	 */
	private void showKeyboard(String imeOptions) {
		// Null or blank text gives options 0; any other non-numeric text throws before the
		// keyboard is shown, and handleLine skips the line.
		int options = 0;
		if (imeOptions != null && imeOptions.trim().length() > 0) {
			options = Integer.parseInt(imeOptions.trim());
		}
		mKeyboardView.setImeOptions(options);
		// Every opening starts with no typed word and an empty strip.
		mTypedWord.reset();
		showAlternatives();
		mKeyboardLayout.setVisibility(View.VISIBLE);
	}

	private void hideKeyboard() {
		mKeyboardLayout.setVisibility(View.GONE);
		mTypedWord.reset();
		showAlternatives();
	}

	private void setEditableText(String text) {
		mInputText.setText(text);
	}

	private void onKeyboardKey(int primaryCode) {
		switch (primaryCode) {
		case IKeyConstants.KEYCODE_SHIFT:
			mKeyboardView.toggleShift();
			break;
		case IKeyConstants.KEYCODE_MODE_CHANGE:
			mKeyboardView.toggleSymbols();
			break;
		case IKeyConstants.KEYCODE_CANCEL:
		case IKeyConstants.KEYCODE_DONE:
			// Cancel and done both close the keyboard here and send the dismiss command to the
			// glasses.
			hideKeyboard();
			sendData(OdgDeviceCommands.CMMD_DISMISS_KEYBOARD + "\n");
			break;
		case IKeyConstants.KEYCODE_DELETE:
			// Besides sending the delete key, the last tracked character is dropped so the
			// alternatives follow the shorter word.
			sendKey(KeyEvent.KEYCODE_DEL);
			mTypedWord.deleteLast();
			showAlternatives();
			break;
		case IKeyConstants.KEYCODE_ENTER:
			sendEditingKey(KeyEvent.KEYCODE_ENTER);
			break;
		case IKeyConstants.KEYCODE_LEFT_ARROW:
			sendEditingKey(KeyEvent.KEYCODE_DPAD_LEFT);
			break;
		case IKeyConstants.KEYCODE_RIGHT_ARROW:
			sendEditingKey(KeyEvent.KEYCODE_DPAD_RIGHT);
			break;
		case IKeyConstants.KEYCODE_UP_ARROW:
			sendEditingKey(KeyEvent.KEYCODE_DPAD_UP);
			break;
		case IKeyConstants.KEYCODE_DOWN_ARROW:
			sendEditingKey(KeyEvent.KEYCODE_DPAD_DOWN);
			break;
		default:
			// Other special keys have nothing to send.
			if (primaryCode < 0) {
				break;
			}
			// Negative codes were skipped above. Shift applies to one character only, because
			// releaseShift runs after the send. A letter, digit or apostrophe, as in "don't",
			// extends the word; a space or other symbol resets it.
			int code = mKeyboardView.isShifted() ? Character.toUpperCase(primaryCode) : primaryCode;
			sendData(CommandTracker.generateCommand(OdgDeviceCommands.CHAR_CODE, code));
			mKeyboardView.releaseShift();
			// A letter, digit or apostrophe continues the word; anything else ends it.
			if (Character.isLetterOrDigit(code) || code == '\'') {
				mTypedWord.add(code);
			} else {
				mTypedWord.reset();
			}
			showAlternatives();
			break;
		}
	}

	/**
	 * Enter and the arrows move away from the word being typed.
	 */
	private void sendEditingKey(int keyCode) {
		sendKey(keyCode);
		mTypedWord.reset();
		showAlternatives();
	}

	/**
	 * Fills the strip with the alternatives of the word being typed, most frequent first.
	 */
	private void showAlternatives() {
		mAlternativesStrip.removeAllViews();
		if (mTypedWord.size() == 0) {
			return;
		}
		final TypedWordAlternatives alternatives = new TypedWordAlternatives(
				mTypedWord.getTypedWord(), mKeyboardView, mSuggest, mTypedWord);
		// Twelve density-independent pixels converted to pixels: at density 2.0 the padding is 24
		// px on each side.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (final CharSequence word : alternatives.getAlternatives()) {
			TextView view = new TextView(this);
			view.setText(word);
			view.setTextSize(18);
			view.setTextColor(getResources().getColor(R.color.odgkeyboard_key_color_white));
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setPadding(padding, 0, padding, 0);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The original word is captured when the strip is built, so the replacement
					// uses the word the alternatives were made for.
					replaceTypedWord(alternatives.getOriginalWord(), word);
				}
			});
			mAlternativesStrip.addView(view, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Turns the typed word into the chosen one on the glasses: deletes the typed letters the two do
	 * not share and types the rest of the chosen word, so "th" becomes "the" with one 'e'.
	 */
	private void replaceTypedWord(CharSequence typed, CharSequence word) {
		// Counts the shared leading characters. For typed "teh" and chosen "the", common is 1, so
		// two deletes are sent and then "he" is typed.
		int common = 0;
		while (common < typed.length() && common < word.length()
				&& typed.charAt(common) == word.charAt(common)) {
			common++;
		}
		for (int i = common; i < typed.length(); i++) {
			sendKey(KeyEvent.KEYCODE_DEL);
		}
		for (int i = common; i < word.length(); i++) {
			sendData(CommandTracker.generateCommand(OdgDeviceCommands.CHAR_CODE, word.charAt(i)));
		}
		// The replacement ends the word, so the tracked word resets and the strip empties.
		mTypedWord.reset();
		showAlternatives();
	}

	/**
	 * Turns a touch on the pad into lines for the current mode.
	 */
	private void onTouchPad(MotionEvent event) {
		int width = mTouchPad.getWidth();
		int height = mTouchPad.getHeight();
		float x = event.getX();
		float y = event.getY();
		int action = event.getActionMasked();
		// The down point is stored for the slop test and the selector swipe; mLastX and mLastY
		// start there for the move deltas.
		if (action == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = x;
			mDownY = mLastY = y;
			mIsMoved = false;
			mIsMultiTouch = false;
		} else if (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop) {
			// Once set, it stays true until the next down, even if the finger returns to the
			// start.
			mIsMoved = true;
		}

		if (mMode == MODE.CURSOR_MODE) {
			if (action == MotionEvent.ACTION_MOVE) {
				int level = Preferences.getIntValue(Preferences.Preference.PREF_CURSOR_SENSITIVITY_LEVEL);
				// Sends the movement since the previous event, scaled by the sensitivity level: 3
				// px to the right at level 2 gives dx 6.
				sendData(CursorTracker.generateCommand((x - mLastX) * level, (y - mLastY) * level));
			} else if (action == MotionEvent.ACTION_UP && !mIsMoved) {
				// A lift that never left the slop sends a selection, a click at the cursor.
				sendData(OdgDeviceCommands.CURSOR_SELECTION + "\n");
			}
		} else if (mMode == MODE.SELECTOR_MODE) {
			if (action == MotionEvent.ACTION_UP) {
				float dx = x - mDownX;
				float dy = y - mDownY;
				int keyCode;
				// A tap sends center; a swipe picks its larger axis. For example, dx -40 and dy 10
				// gives left, and equal magnitudes fall to the vertical branch.
				if (!mIsMoved) keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
				else if (Math.abs(dx) > Math.abs(dy)) keyCode = dx > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
				else keyCode = dy > 0 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP;
				sendData(SelectorTracker.generateCommand(keyCode));
			}
		} else if (mMode == MODE.MOTION_MODE) {
			onMotionTouch(event, action, width, height);
		}
		// Updated after every event in every mode; onMotionTouch reads the previous values before
		// this runs.
		mLastX = x;
		mLastY = y;
	}

	private void onMotionTouch(MotionEvent event, int action, int width, int height) {
		MultiTouchTracker multi = MultiTouchTracker.getInstance();
		// Each event with two or more pointers is sent whole with an action argument of 0 and
		// stored as the last move for the lift below.
		if (event.getPointerCount() > 1) {
			mIsMultiTouch = true;
			sendData(multi.generateEvent(event, 0, width, height, 0));
			multi.setLastMoveEvent(event);
			return;
		}
		// Until the next down clears mIsMultiTouch, single-pointer events skip the single-touch
		// path. One stored last move, if present, is sent as ACTION_UP and marked consumed.
		if (mIsMultiTouch) {
			// The second finger is up: the two-finger gesture ends at its last positions.
			CustomMotionEvent last = multi.getLastMoveEvent();
			if (last != null) {
				sendData(multi.generateEvent(last, MotionEvent.ACTION_UP, width, height, 0));
				multi.setLastMoveEventConsumed();
			}
			return;
		}
		SingleTouchTracker single = SingleTouchTracker.getInstance();
		MotionEventClickPredictor predictor = MotionEventClickPredictor.getInstance();
		if (action == MotionEvent.ACTION_DOWN) {
			// A touch that follows a lift within 500 ms lands where the last one lifted.
			CustomMotionEvent last = predictor.getActualPosition(event);
			if (last != null) {
				sendData(single.generateEvent(OdgDeviceCommands.MOTION_SET_NEW_POS_MODE, last, action, width, height,
						last.X, last.Y));
			} else {
				sendData(single.generateEvent(OdgDeviceCommands.MOTION_SET_NEW_POS_MODE, event, action, width, height,
						event.getX(), event.getY()));
			}
		} else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			// Move and up events send the movement since the previous event, scaled by the motion
			// sensitivity level.
			int level = Preferences.getIntValue(Preferences.Preference.PREF_MOTION_SENSITIVITY_LEVEL);
			sendData(single.generateEvent(OdgDeviceCommands.MOTION_DIFF_MODE, event, action, width, height,
					(event.getX() - mLastX) * level, (event.getY() - mLastY) * level));
			if (action == MotionEvent.ACTION_UP) {
				// Recording the lift lets the next quick touch start from this position through
				// getActualPosition.
				predictor.setLastEvent(event);
			}
		}
	}
}
