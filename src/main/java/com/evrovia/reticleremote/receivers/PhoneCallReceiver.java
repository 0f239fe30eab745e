/*
 * Listens for phone call state changes and forwards each new incoming caller to
 * PhoneListenerController as a text message, using a contact name when one is found. Each
 * broadcast stores its context. A static listener is registered on the first broadcast and again
 * whenever a different telephony manager is returned. The listener is an inner object, so it reads
 * the context of the receiver instance that created it.
 */
package com.evrovia.reticleremote.receivers;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evrovia.reticleremote.controllers.PhoneListenerController;

public class PhoneCallReceiver extends BaseReceiver {

    /**
     * Last announced number. It is static, so it survives across receiver instances until the call
     * goes idle or off hook.
     */
    private static String mPreviousIncomingNumber = "";
    static TelephonyManager telephony;
    private static MyPhoneStateListener mPhoneListener;
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Android makes a new receiver for each broadcast, so the listener is static: it is
        // registered once per telephony manager, and onDestroy can remove it.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != telephony) {
            telephony = manager;
            mPhoneListener = new MyPhoneStateListener();
            telephony.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        mContext = context;


    }

    /**
     * Works only after onReceive has run; before that telephony is null. The next broadcast
     * registers a listener again.
     */
    public void onDestroy() {
        telephony.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
        telephony = null;
    }

    public class MyPhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    Log.d("DEBUG", "IDLE");
                    // Clearing lets the next ring be announced, even one from the same number.
                    mPreviousIncomingNumber = "";
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    Log.d("DEBUG", "OFFHOOK");
                    mPreviousIncomingNumber = "";
                    break;
                }
                case TelephonyManager.CALL_STATE_RINGING: {
                    Log.d("DEBUG", "RINGING");
                    // Forwards only when the number differs from the last one announced, so
                    // repeated RINGING callbacks for one call send a single message; a null number
                    // is never forwarded.
                    if (mPreviousIncomingNumber != null && incomingNumber != null &&
                            !mPreviousIncomingNumber.equals(incomingNumber)) {
                        mPreviousIncomingNumber = incomingNumber;
                        String name = getContactDisplayNameByNumber(incomingNumber, mContext.getApplicationContext());
                        // Falls back to the raw number when no contact name is returned.
                        if (name != null) {
                            PhoneListenerController.getInstance().forwardPhoneCall("Incomming call from: " + name);
                        } else {
                            PhoneListenerController.getInstance().forwardPhoneCall("Incomming call from: " + incomingNumber);
                        }

                    }
                    break;
                }

            }
        }
    }


}
