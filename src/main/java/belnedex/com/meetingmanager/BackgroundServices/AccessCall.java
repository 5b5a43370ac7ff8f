/*
 * Receives broadcasts and, through a one-shot call-state listener, flashes the camera torch for
 * incoming SMS and ringing calls when the "notify" preferences allow it. Each broadcast registers
 * a PhoneStateListener; its first callback unregisters it, uses the "msg" flag to blink a stored
 * pattern for an SMS_RECEIVED intent, and uses the "call" flag to pass the call state to
 * onCallStateChange. getCamera, turnOnFlash, turnOffFlash and releaseCamera share the camera,
 * params and isFlashOn fields, so the camera must be opened before the flash calls do anything.
 * Utils.appcalling lets the ringing blink thread stop lighting the torch once the call is answered
 * or ends.
 */
package belnedex.com.meetingmanager.BackgroundServices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import belnedex.com.meetingmanager.Helper.Utils;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class AccessCall extends BroadcastReceiver {
    private Camera camera;
    /**
     * Records whether the torch was last turned on, so turnOnFlash and turnOffFlash skip calls
     * that would not change it.
     */
    private boolean isFlashOn;
    private boolean hasFlash;
    Camera.Parameters params;
    String retrivemsgs;
    String incomingNumbers;
    /**
     * Assigned inside the listener callback and then read by onCallStateChange for "delay", so
     * that callback must run before onCallStateChange.
     */
    SharedPreferences sharedPreferences;

    @Override
    public void onReceive(final Context context, final Intent intent) {


        TelephonyManager telephony = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);


        // on call state event do.....
        PhoneStateListener callStateListener = new PhoneStateListener() {
            // The listener answers this broadcast once, with the call state that it is first
            // called back with, and then removes itself.
            public void onCallStateChanged(int state, final String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                // Unregistering first means later call-state changes reach only listeners
                // registered by later broadcasts.
                telephony.listen(this, PhoneStateListener.LISTEN_NONE);
                if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                }
                sharedPreferences = context.getSharedPreferences("notify", Context.MODE_PRIVATE);
                if (sharedPreferences.getBoolean("msg", false)) {
                    // Each character is one 50 ms step: '0' lights the torch and any other
                    // character turns it off; the default "10" gives one off step, one on step,
                    // then the final turnOffFlash.
                    String blinkPattern = sharedPreferences.getString("msgpattern", "10");
                    if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                        getCamera();
                        Bundle bundle = intent.getExtras();
                        if (bundle != null) {
                            long blinkDelay = 50; //Delay in ms

                            // The loop sleeps on the thread running the callback, so a pattern of
                            // n characters holds it for about n times 50 ms.
                            for (int i = 0; i < blinkPattern.length(); i++) {
                                if (blinkPattern.charAt(i) == '0') {
                                    turnOnFlash();

                                } else {
                                    turnOffFlash();
                                }
                                try {
                                    Thread.sleep(blinkDelay);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            turnOffFlash();
                        }
                        // The release sits after the extras check, so the camera is freed even
                        // when the intent carries no extras.
                        releaseCamera();

                    }
                }

                // The camera is opened before dispatch; for the idle and off-hook states
                // onCallStateChange releases it again at once.
                if (sharedPreferences.getBoolean("call", false)) { //for call notify
                    getCamera();
                    onCallStateChange(state, incomingNumber, context, "");
                }

            }
        };

        // A new listener is registered on every broadcast this receiver gets; it removes itself
        // after its first callback.
        telephony.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);


    }

    /**
     * Sends msg as one text through the default SmsManager, with no sent or delivery intents; any
     * exception is caught and dropped, so the caller gets no sign of failure.
     */
    public void smssend(String phoneno, String msg) {

        try {

            SmsManager smsManager = SmsManager.getDefault();

            smsManager.sendTextMessage(phoneno, null, msg, null, null);

        } catch (Exception ex) {

        }

    }

    /**
     * Gets the non-public getITelephony method of TelephonyManager by reflection and calls endCall
     * on the result; any exception is printed and logged under the "error" tag, and the method
     * returns normally.
     */
    private void disconnectPhoneItelephony(Context context) {
        Toast.makeText(context, "in disconnection function ", Toast.LENGTH_SHORT).show();
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class c = Class.forName(telephonyManager.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            ITelephony telephonyService = (ITelephony) m.invoke(telephonyManager);
            telephonyService.endCall();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("error", e.toString());
        }
    }

    /**
     * Saves the number under "incomingnumber" in the "share" preferences with apply, where
     * validation reads it back.
     */
    public void avoidloop(Context context, String incomingnumber) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("share", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("incomingnumber", incomingnumber).apply();
    }

    /**
     * True when nothing is stored (the "null" default string) or the stored number differs; with
     * "123" stored, incoming "123" gives false and "456" gives true.
     */
    public boolean validation(Context context, String incomingnumber) {
        boolean valid = false;
        String retrivenumber = context.getSharedPreferences("share", Context.MODE_PRIVATE).getString("incomingnumber", "null");
        if (retrivenumber.equals("null"))
            valid = true;
        else if (!retrivenumber.equals(incomingnumber))
            valid = true;

        return valid;
    }


    public void onCallStateChange(int state, String incomingNumber, Context context, String retrivemsg) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:

                // Clearing appcalling stops a running blink thread from turning the torch on;
                // after the release its flash calls find camera null and return.
                Utils.appcalling = false;
                releaseCamera();

                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:

                Utils.appcalling = false;
                releaseCamera();

                break;
            case TelephonyManager.CALL_STATE_RINGING:
                getCamera();
                Utils.appcalling = true;
                Toast.makeText(context, "Ringing", Toast.LENGTH_SHORT).show();


                // The 23 steps alternate, with one doubled '0' in the middle, where the second
                // turnOnFlash does nothing; at the default 500 ms the pattern lasts about 11.5
                // seconds.
                String blinkPattern = "01010101010010101010101";
                long blinkDelay;
                // A stored "delay" int replaces the 500 ms step; -1 also marks an absent value, so
                // a stored -1 falls back to 500 as well.
                if (sharedPreferences.getInt("delay", -1) != -1) {
                    blinkDelay = sharedPreferences.getInt("delay", -1);
                } else {
                    blinkDelay = 500;
                }
                // The pattern blinks on its own thread, so the main thread stays free to deliver
                // the idle or off-hook state that stops it; the camera is released at the end.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < blinkPattern.length(); i++) {
                            if (blinkPattern.charAt(i) == '0') {
                                // The torch only turns on while Utils.appcalling is true: ringing
                                // sets it, the idle and off-hook states clear it.
                                if (Utils.appcalling) {
                                    turnOnFlash();
                                }
                            } else {
                                turnOffFlash();
                            }
                            try {
                                Thread.sleep(blinkDelay);
                            } catch (InterruptedException e) {
                                e.printStackTrace();

                            }
                        }
                        releaseCamera();
                    }
                }).start();


                if ((incomingNumber.length() != 11)) {

                    if (incomingNumber.length() == 14) {
                    }

                }
                break;

            default:


        }
    }


    /**
     * Opens the camera once and keeps it until releaseCamera; if opening fails camera stays null
     * and the flash calls return without action.
     */
    void getCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                params = camera.getParameters();
            } catch (RuntimeException e) {

            }
        }
    }

    /**
     * Gives the camera back, so that other apps and later broadcasts can open it.
     */
    void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    void turnOnFlash() {

        // Any camera exception is swallowed before isFlashOn is set, so the state stays off and a
        // later call tries again.
        try {

            if (!isFlashOn) {
                if (camera == null || params == null) {
                    return;
                }
                // Parameters are read again from the camera; the cached params only confirms that
                // getCamera's open succeeded.
                params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
                camera.startPreview();
                isFlashOn = true;
            }
        } catch (Exception ignored) {
        }
    }

    void turnOffFlash() {
        try {
            if (isFlashOn) {
                if (camera == null || params == null) {
                    return;
                }
                params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                // Preview is stopped here to match the startPreview that turnOnFlash performs
                // together with torch mode.
                camera.stopPreview();
                isFlashOn = false;
            }
        } catch (Exception e) {

        }
    }
}
