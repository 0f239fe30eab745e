/*
 * Process-wide object reachable through getInstance. The constructor sets the instance, so it
 * exists before any activity or service runs. It holds the Bluetooth listener handed over through
 * setService, lists of DeviceApplicationInfo, a DeviceData, and the MAC of a newly paired device.
 * It also stores the last connected device in private preferences, which onCreate opens, so the
 * last-device methods need onCreate to have run. It also offers a debug logger and a helper that
 * sizes a ListView to show every row.
 */
package com.evrovia.reticleremote;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evrovia.reticleremote.data.DeviceApplicationInfo;
import com.evrovia.reticleremote.data.DeviceData;

import java.util.ArrayList;

public class TheApplication extends Application {
    private static final boolean DEBUG_ON = true;
    private static final String TAG = "ReticleRemote";
    private static TheApplication instance;
    private BluetoothListenerService mBluetoothListenerService;
    private String mNewPairedMacAddress;
    public final ArrayList<DeviceApplicationInfo> mAllAppList = new ArrayList<>();
    public final ArrayList<DeviceApplicationInfo> mRecentAppList = new ArrayList<>();
    private SharedPreferences mPrefs = null;
    private static final String PREFS_NAME = "RR_PREFS";
    /**
     * One editor is reused for every write, and each write is committed synchronously.
     */
    private SharedPreferences.Editor mEditor;
    private static final String PREF_KEY_LAST_CONNECTED = "LAST_CONNECTED";
    public static final int MAJOR_VERSION = 10;
    
    public DeviceData mDeviceData = new DeviceData();

    public static TheApplication getInstance() {
        return instance;
    }

    public TheApplication() {
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        mEditor = mPrefs.edit();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        mBluetoothListenerService = null;
    }

    /**
     * A non-null MAC is stored under LAST_CONNECTED; null clears every key in RR_PREFS, not only
     * that one.
     */
    public void setLastConnectedDevice(String deviceMac) {
        if (deviceMac != null) {
            mEditor.putString(PREF_KEY_LAST_CONNECTED, deviceMac);
            mEditor.commit();
        } else {
            mEditor.clear();
            mEditor.commit();
        }
    }

    /**
     * Returns null when no device was saved or after a clear.
     */
    protected String getLastConnectedDevice() {
        return (mPrefs.getString(PREF_KEY_LAST_CONNECTED, null));
    }

    /**
     * Sets the list's height to fit all rows, so every row is shown at once. Each row is built and
     * measured unconstrained, then 2 px and one divider height are added per row: three 40 px rows
     * with a 1 px divider give 120 + 6 + 3 = 129 px. A list with no adapter is left unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View view = listAdapter.getView(i, null, listView);
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }

        totalHeight = totalHeight + (listAdapter.getCount() * 2);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int heightFudgeFactor = listView.getDividerHeight() * (listAdapter.getCount());
        params.height = totalHeight + heightFudgeFactor;
        listView.setLayoutParams(params);
    }

    public BluetoothListenerService getService() {
        return mBluetoothListenerService;
    }

    public void setService(BluetoothListenerService mBluetoothService) {
        this.mBluetoothListenerService = mBluetoothService;
    }

    /**
     * Logs at info level under the ReticleRemote tag while DEBUG_ON is true.
     */
    public static void DEBUGLOG(String message) {
        if (DEBUG_ON)
            Log.i(TAG, message);
    }

    public String getNewPairedMacAddress() {
        return mNewPairedMacAddress;
    }

    public void setNewPairedMacAddress(String newPairedMacAddress) {
        this.mNewPairedMacAddress = newPairedMacAddress;
    }
    
}
