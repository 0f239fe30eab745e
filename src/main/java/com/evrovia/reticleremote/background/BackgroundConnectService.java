/*
 * Bound service that owns the Bluetooth link and bridges it to clients through AIDL. onCreate
 * builds a BluetoothListenerService wired to mHandler and publishes it through TheApplication.
 * That handler then turns link events into calls on the single registered IAidlCmd, toasts and
 * preference writes. Outgoing text reaches the link through sendData, both from the binder's write
 * and from the NOTIFICATION_ACTION broadcast. On connect the service requests a full sync and
 * saves the device MAC; on connection loss it cancels a notification, stops notification
 * forwarding, and stops itself if no client is registered.
 */
package com.evrovia.reticleremote.background;

import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.evrovia.reticleremote.BluetoothListenerService;
import com.evrovia.reticleremote.R;
import com.evrovia.reticleremote.TheApplication;
import com.evrovia.reticleremote.controllers.PairDeviceController;
import com.evrovia.reticleremote.controllers.PhoneListenerController;

public class BackgroundConnectService extends Service {

	/**
	 * Null until setupBluetoothService runs, and again after stop; sendData and getState check for
	 * that.
	 */
	private BluetoothListenerService mBluetoothService = null;
	/**
	 * Holds one client at a time, so registering replaces any earlier callback.
	 */
	private IAidlCmd mCallback;
	private String mConnectedDeviceName;
	private String mConnectedDeviceMac;
	/**
	 * Message codes handled by mHandler; WRITE is ignored, and STATE_CHANGE switches on arg1
	 * without acting on any state.
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_SEND = 6;
	public static final int MESSAGE_CONNECTION_LOST = 7;
	public static final int MESSAGE_UNABLE_TO_CONNECT = 8;
	public static final String NOTIFICATION = "NOTIFICATION";

	public static final String DEVICE_NAME = "device_name";
	public static final String DEVICE_MAC = "device_mac";
	public static final String TOAST = "toast";
	public static final String ACTION_START_SERVICE = "com.evrovia.reticleremote.START_SERVICE";
	public static final String NOTIFICATION_ACTION = "com.evrovia.reticleremote_NOTIFCATION";
	
	private static final int DEFAULT_TIMER = 3;
	/**
	 * Command asking the device for a full sync; both senders append a trailing newline.
	 */
	static final String CMMD_SYNC_ALL = "SYNC_ALL";
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		// mHandler is a field initializer, so it already exists when the listener is created here.
		setupBluetoothService();
		IntentFilter filter = new IntentFilter();
		filter.addAction(NOTIFICATION_ACTION);
		// This receiver accepts only in-app broadcasts: from Android 13 it is not exported, and
		// before that a sender must hold the app's own signature permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mNotifReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mNotifReceiver, filter, getPackageName() + ".permission.NOTIFICATION", null);
		}
	}

	private final BroadcastReceiver mNotifReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(NOTIFICATION_ACTION)) {
				String notification = intent.getStringExtra(NOTIFICATION);
				// The notification text is written to the connected device as is; one without text
				// is dropped.
				if (notification != null) {
					sendData(notification);
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		// Releases the link first; the receiver registered in onCreate is removed on every
		// teardown.
		if (mBluetoothService != null) {
			mBluetoothService.stop();
			mBluetoothService = null;
		}
		unregisterReceiver(mNotifReceiver);
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	/**
	 * Creates the listener only when none exists, so repeated calls reuse it. After stop() it
	 * builds a new one and publishes it to TheApplication again.
	 */
	private void setupBluetoothService() {
		if (mBluetoothService == null) {
			mBluetoothService = new BluetoothListenerService(this, mHandler);
			TheApplication.getInstance().setService(mBluetoothService);
		}
	}

	/**
	 * Encodes with the platform default charset; text is dropped while no listener exists.
	 */
	private void sendData(String newEvent) {
		if (mBluetoothService != null) {
			mBluetoothService.write(newEvent.getBytes());
		}
	}

	/**
	 * Created while the service is constructed on the main thread, so every callback, toast and
	 * preference write below runs there in message order.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
				case BluetoothListenerService.STATE_CONNECTED:
					break;
				case BluetoothListenerService.STATE_CONNECTING:
					break;
				case BluetoothListenerService.STATE_LISTEN:
					break;
				case BluetoothListenerService.STATE_NONE:
					break;
				}
				break;
			case MESSAGE_READ:
				// Incoming data goes to the client only if one is registered; otherwise it is
				// discarded.
				if (mCallback != null) {
					try {
						mCallback.handleData((String) msg.obj);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				break;
			case MESSAGE_DEVICE_NAME:
				// The device name and MAC are read from the message bundle under DEVICE_NAME and
				// DEVICE_MAC.
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				mConnectedDeviceMac = msg.getData().getString(DEVICE_MAC);
				PairDeviceController.getInstance().setDeviceName(mConnectedDeviceName + "\n" + mConnectedDeviceMac);
				Toast.makeText(getApplicationContext(), "Connected to " + mConnectedDeviceName + " - " + mConnectedDeviceMac, Toast.LENGTH_LONG).show();
				// Connect sequence: ask the device for all its data, save its MAC as the last
				// connected device, then let the client enable its controls and refresh.
				String cmmd = CMMD_SYNC_ALL + "\n";
				sendData(cmmd);
				TheApplication.getInstance().setLastConnectedDevice(mConnectedDeviceMac);
				if (mCallback != null) {
					try {
						mCallback.enableUI();
						mCallback.syncAllRefresh();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				break;
			case MESSAGE_WRITE:
				break;
			case MESSAGE_TOAST:
				Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_SEND:
				// Unlike sendData, this writes the byte array from msg.obj directly, with no text
				// encoding.
				mBluetoothService.write((byte[]) msg.obj);
				break;
			case MESSAGE_CONNECTION_LOST:
				// Cancels a notification posted under a fixed id and stops forwarding phone
				// notifications while no device is connected.
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationManager.cancel(152670209);
				PhoneListenerController.getInstance().setToForwardNotification(false);
				if (mCallback != null) {
					try {
						// The bundle key is the text of txt_connection_lost, so the sender must
						// store its message under that same localized text.
						mCallback.onLostConnection(msg.getData().getString(getResources().getString(R.string.txt_connection_lost)));
					} catch (RemoteException f) {
						f.printStackTrace();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				} else {
					// With no client registered to react, the service stops itself.
					stopSelf();
				}
				break;
			case MESSAGE_UNABLE_TO_CONNECT:
				if (mCallback != null) {
					try {
						mCallback.onUnableToConnect(msg.getData().getString(TOAST));
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};

	private final IBackgroundConnectService.Stub mBinder = new IBackgroundConnectService.Stub() {
		@Override
		public void registerCallback(IAidlCmd cb) {
			mCallback = cb;
		}

		@Override
		public void unregisterCallback(IAidlCmd cb) {
			// Clears the callback whatever cb is passed, even if a different client registered
			// later.
			mCallback = null;
		}

		@Override
		public void write(String data) {
			sendData(data);
		}

		@Override
		public int getState() {
			// Reports STATE_NONE while no listener exists.
			return mBluetoothService != null ? mBluetoothService.getState() : BluetoothListenerService.STATE_NONE;
		}

		@Override
		public void startBluetoothService() {
			setupBluetoothService();
		}

		@Override
		public void connectDevice(String address, boolean secure) {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
			setupBluetoothService();
			mBluetoothService.connect(device, secure);
		}

		@Override
		public void reSyncAll() {
			String cmmd = CMMD_SYNC_ALL + "\n";
			sendData(cmmd);
			if (mCallback != null) {
				try {
					mCallback.enableUI();
					mCallback.syncAllRefresh();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void stop() {
			if (mBluetoothService != null) {
				mBluetoothService.stop();
				mBluetoothService = null;
			}
		}
	};

}
