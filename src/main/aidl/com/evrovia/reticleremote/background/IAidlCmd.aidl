package com.evrovia.reticleremote.background;

/** What BackgroundConnectService tells its bound client about the link and the glasses' lines. */
interface IAidlCmd {
    void handleData(String data);
    void enableUI();
    void syncAllRefresh();
    void onLostConnection(String message);
    void onUnableToConnect(String message);
}
