/*
 * Shows the Bluetooth pairing status line, the device name and the connect button text. init looks
 * up the three views. populateDevice then derives the status only from whether the default adapter
 * reports any bonded device, while setDeviceName fills in the name separately.
 */
package com.evrovia.reticleremote.controllers;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrovia.reticleremote.ActivityCallback;
import com.evrovia.reticleremote.R;

import java.util.Set;

public class PairDeviceController extends Controller{
	private static PairDeviceController mInstance;
	private TextView mStatus;
	private TextView mDeviceName;
	private Button mBtnConnect;
	private static final int TXT_PAIRED_STATUS = R.id.txt_paired_status;
	private static final int TXT_PAIRED_DEVICE_NAME = R.id.txt_paired_device_name;
	private static final int BTN_CONNECT_DEVICE = R.id.btn_connect_device;

	public static PairDeviceController getInstance(){
		if(mInstance == null){
			mInstance = new PairDeviceController();
		}
		return mInstance;
	}

	@Override
	public void init(Activity activity, ActivityCallback callBack){
		super.init(activity, callBack);
		mStatus = (TextView)activity.findViewById(TXT_PAIRED_STATUS);
		mDeviceName = (TextView)activity.findViewById(TXT_PAIRED_DEVICE_NAME);
		mBtnConnect = (Button)activity.findViewById(BTN_CONNECT_DEVICE);
	}

	public void setDeviceName(String name){
		if(mDeviceName != null){
			mDeviceName.setText(name);
		}
	}

	/**
	 * Requires init first, since the views are used without null checks. On a device with no
	 * Bluetooth adapter the views are left as they are. Any bonded device, connected or not,
	 * counts as CONNECTED.
	 */
	public void populateDevice(){
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null){
			Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
			if (pairedDevices.size() > 0) {
				mStatus.setVisibility(View.VISIBLE);
				mDeviceName.setVisibility(View.VISIBLE);
				mStatus.setText("CONNECTED");
				mBtnConnect.setText("DISCONNECT");
			}else{
				mStatus.setVisibility(View.GONE);
				mDeviceName.setVisibility(View.GONE);
				mBtnConnect.setText("CONNECT");
			}
		}
	}
}
