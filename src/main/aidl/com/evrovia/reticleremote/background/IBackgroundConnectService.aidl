package com.evrovia.reticleremote.background;

import com.evrovia.reticleremote.background.IAidlCmd;

/** The link to the glasses that BackgroundConnectService offers its bound client. */
interface IBackgroundConnectService {
    void registerCallback(IAidlCmd cb);
    void unregisterCallback(IAidlCmd cb);
    void write(String data);
    int getState();
    void startBluetoothService();
    void connectDevice(String address, boolean secure);
    void reSyncAll();
    void stop();
}
