/*
 * Keeps one RFCOMM link to a Bluetooth device and reports on it through a Handler. connect() first
 * closes any running threads, then starts a ConnectThread that opens the socket. On success that
 * thread hands the socket to a ConnectedThread, which reads UTF-8 lines and posts each one as
 * MESSAGE_READ. write() sends bytes through the same ConnectedThread. The state and both thread
 * references are shared with the worker threads and guarded by this object's monitor, and each
 * thread checks that it is still the current one before reporting, so a replaced thread's late
 * result is dropped.
 */
package com.evrovia.reticleremote;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evrovia.reticleremote.background.BackgroundConnectService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The RFCOMM link to the glasses: connects on a thread of its own, then reads the socket line by
 * line and posts each line to the handler as MESSAGE_READ.
 */
public class BluetoothListenerService {

	/**
	 * State codes returned by getState() and sent as arg1 of MESSAGE_STATE_CHANGE.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	/**
	 * Serial port profile, the service the glasses offer.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final Context mContext;
	private final Handler mHandler;
	private int mState = STATE_NONE;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;

	public BluetoothListenerService(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * Every change is posted with the new state in arg1 and -1 in arg2, so the handler sees each
	 * transition in order.
	 */
	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(BackgroundConnectService.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Because this method holds the monitor, the new thread cannot reach connected() or
	 * connectionFailed() until STATE_CONNECTING has been posted, so CONNECTING always comes before
	 * the CONNECTED or NONE of that attempt.
	 */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		cancelThreads();
		mConnectThread = new ConnectThread(device, secure);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	/**
	 * Runs on the ConnectThread with the monitor held. If getting the streams throws here,
	 * mConnectThread is still that thread, so its catch block reaches connectionFailed and reports
	 * the failure.
	 */
	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) throws IOException {
		mConnectedThread = new ConnectedThread(socket);
		// From here the ConnectedThread owns the socket, and cancelThreads closes it through that
		// thread.
		mConnectThread = null;
		mConnectedThread.start();

		Message msg = mHandler.obtainMessage(BackgroundConnectService.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(BackgroundConnectService.DEVICE_NAME, device.getName());
		bundle.putString(BackgroundConnectService.DEVICE_MAC, device.getAddress());
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		setState(STATE_CONNECTED);
	}

	public synchronized void stop() {
		cancelThreads();
		setState(STATE_NONE);
	}

	/**
	 * Not synchronized itself; both callers, connect() and stop(), hold the monitor.
	 */
	private void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	/**
	 * Writes to the glasses; dropped while the link is down.
	 */
	public void write(byte[] out) {
		// The reference is read under the lock and the write runs outside it, so a slow write does
		// not block state changes; a write on a link that has just dropped fails inside
		// ConnectedThread.write.
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED) return;
			r = mConnectedThread;
		}
		r.write(out);
	}

	private void post(int what, String key, String text) {
		Message msg = mHandler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putString(key, text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * A thread replaced by a newer connect() is ignored, so its failure cannot reset the state of
	 * the newer attempt.
	 */
	private synchronized void connectionFailed(ConnectThread thread) {
		if (mConnectThread != thread) return;
		mConnectThread = null;
		post(BackgroundConnectService.MESSAGE_UNABLE_TO_CONNECT, BackgroundConnectService.TOAST,
				"Unable to connect device");
		setState(STATE_NONE);
	}

	private synchronized void connectionLost(ConnectedThread thread) {
		if (mConnectedThread != thread) return;
		mConnectedThread = null;
		String text = mContext.getString(R.string.txt_connection_lost);
		// The lost-connection text serves as both the bundle key and its value.
		post(BackgroundConnectService.MESSAGE_CONNECTION_LOST, text, text);
		setState(STATE_NONE);
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private final boolean mSecure;
		private BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device, boolean secure) {
			mDevice = device;
			mSecure = secure;
		}

		public void run() {
			try {
				mSocket = mSecure ? mDevice.createRfcommSocketToServiceRecord(SPP_UUID)
						: mDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
				mSocket.connect();
				// The check and connected() run under the service monitor, so stop() or a new
				// connect() cannot slip in between; if this thread was replaced while connect()
				// blocked, the fresh socket is closed and nothing is reported.
				synchronized (BluetoothListenerService.this) {
					if (mConnectThread != this) {
						mSocket.close();
						return;
					}
					connected(mSocket, mDevice);
				}
			} catch (IOException e) {
				// Closes the socket if one was created; connectionFailed then ignores the call if
				// this thread is no longer current.
				cancel();
				connectionFailed(this);
			}
		}

		void cancel() {
			try {
				if (mSocket != null) mSocket.close();
			} catch (IOException e) {
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private final BufferedReader mIn;
		private final OutputStream mOut;

		ConnectedThread(BluetoothSocket socket) throws IOException {
			mSocket = socket;
			// Bytes from the glasses are decoded as UTF-8 and buffered, so readLine can split them
			// at line ends.
			mIn = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			mOut = socket.getOutputStream();
		}

		public void run() {
			try {
				String line;
				// The loop ends when readLine returns null at end of stream or throws, for example
				// after cancel() closes the socket.
				while ((line = mIn.readLine()) != null) {
					mHandler.obtainMessage(BackgroundConnectService.MESSAGE_READ, line).sendToTarget();
				}
			} catch (IOException e) {
			}
			// connectionLost reports only while this thread is still current, so a link closed by
			// stop() or connect(), which clear the field first, posts no lost message.
			cancel();
			connectionLost(this);
		}

		void write(byte[] buffer) {
			try {
				mOut.write(buffer);
				mOut.flush();
			} catch (IOException e) {
				// Closing the socket makes the pending readLine in run() fail, so a failed write
				// ends up reported as a lost connection.
				cancel();
			}
		}

		void cancel() {
			try {
				mSocket.close();
			} catch (IOException e) {
			}
		}
	}
}
