/*
 * Shows a splash screen and moves on to PadActivity once Bluetooth is on. onCreate checks the
 * default adapter. If Bluetooth is already enabled, the switch is scheduled at once; otherwise a
 * state-change receiver is registered and a prompt offers to turn Bluetooth on. When the receiver
 * sees STATE_ON it schedules the same delayed switch, while dismissing the prompt finishes the
 * activity instead. onDestroy relies on mIsRegistered and mDialog, which onCreate and popupWindow
 * set.
 */
package com.evrovia.reticleremote;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

public class SplashActivity extends Activity {

    // Splash screen timer
    private static int SPLASH_TIME_OUT = 1500;
    /**
     * Null when the device has no Bluetooth; every use below checks for that first.
     */
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Taken from the prompt layout by popupWindow; the receiver checks it for null before hiding
     * it.
     */
    ProgressBar mProgress;
    /**
     * Set only after registerReceiver in onCreate, because unregistering a receiver that was never
     * registered throws.
     */
    boolean mIsRegistered = false;
    /**
     * Created on the main thread, so the delayed switch runs on the UI thread.
     */
    private final Handler mHandler = new Handler();
    private Dialog mDialog;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // EXTRA_STATE falls back to ERROR, which matches no case, so such a broadcast
                // changes nothing.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        // Bluetooth is off, so the spinner shown by the prompt's button is hidden
                        // again and the prompt stays open.
                        if (mProgress != null)
                            mProgress.setVisibility(View.GONE);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        // The switch is scheduled while the prompt is still showing; onDestroy
                        // dismisses the prompt once the splash finishes.
                        gotoNextState();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                }
            }
        }
    };
    /**
     * Posts the move to PadActivity after SPLASH_TIME_OUT ms (1500 ms, so 1.5 s). Finishing the
     * splash afterwards keeps it off the back stack.
     */
    private void gotoNextState() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start your app main activity
                Intent i = new Intent(SplashActivity.this, PadActivity.class);
                SplashActivity.this.startActivity(i);

                SplashActivity.this.finish();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, isBluetoothEnabled shows a toast and returns false, so the prompt still
        // opens but its button does nothing.
        if (isBluetoothEnabled()) {
            gotoNextState();
        } else {
            // The receiver is registered before the prompt appears, so a state change caused by
            // the prompt's button reaches it.
            final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(mReceiver, filter);
            mIsRegistered = true;
            popupWindow();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving before the delay is over cancels the switch, and the prompt closes with the splash.
        mHandler.removeCallbacksAndMessages(null);
        if (mDialog != null)
            mDialog.dismiss();
        if (mIsRegistered)
            unregisterReceiver(mReceiver);
    }

    private boolean isBluetoothEnabled() {
        boolean state = false;
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "This Device does not support Bluetooth", Toast.LENGTH_LONG).show();
        } else {
            state = mBluetoothAdapter.isEnabled();
        }
        return state;
    }

    /**
     * Builds a borderless prompt with a transparent background from bt_error_notification. Its
     * dismiss listener finishes the activity, so closing the prompt closes the splash. Its button
     * starts enabling Bluetooth and shows the spinner; the result arrives later through mReceiver.
     */
    private void popupWindow() {
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bt_error_notification);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SplashActivity.this.finish();
            }
        });
        dialog.show();
        // Kept so onDestroy can dismiss the prompt; that dismissal also calls the listener above.
        mDialog = dialog;
        mProgress = (ProgressBar) dialog.findViewById(R.id.progressBar);
        Button btn = (Button) dialog.findViewById(R.id.button_turn_on_bluetooth);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an adapter there is nothing to turn on.
                if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                    // enable() only starts the change; STATE_ON is reported later to mReceiver,
                    // which then continues to PadActivity.
                    mBluetoothAdapter.enable();
                    mProgress.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
