package com.evrovia.reticleremote.receivers;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evrovia.reticleremote.controllers.PhoneListenerController;

public class PhoneCallReceiver extends BaseReceiver {

    /**
     * Static, so the last announced number is shared across receiver instances; it is reset to
     * empty when the call goes idle or off hook.
     */
    private static String mPreviousIncommingNumber = "";
    TelephonyManager telephony;
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Each broadcast registers a new listener, and telephony only keeps the latest one for
        // onDestroy.
        MyPhoneStateListener phoneListener = new MyPhoneStateListener();
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        mContext = context;


    }

    /**
     * Works only after onReceive has run; before that telephony is null.
     */
    public void onDestroy() {
        telephony.listen(null, PhoneStateListener.LISTEN_NONE);
    }

    public class MyPhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    Log.d("DEBUG", "IDLE");
                    mPreviousIncommingNumber = "";
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    Log.d("DEBUG", "OFFHOOK");
                    mPreviousIncommingNumber = "";
                    break;
                }
                case TelephonyManager.CALL_STATE_RINGING: {
                    Log.d("DEBUG", "RINGING");
                    // Announces each ringing number once; repeated RINGING callbacks for the same
                    // number are skipped, and a null number is never announced.
                    if (mPreviousIncommingNumber != null && incomingNumber != null &&
                            !mPreviousIncommingNumber.equals(incomingNumber)) {
                        mPreviousIncommingNumber = incomingNumber;
                        // A contact name is preferred when found; otherwise the raw number is
                        // forwarded.
                        String name = getContactDisplayNameByNumber(incomingNumber, mContext.getApplicationContext());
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
