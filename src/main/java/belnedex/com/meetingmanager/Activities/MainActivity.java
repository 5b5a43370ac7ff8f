/*
 * Provides the settings screen that starts and stops the AccessCall background service and keeps
 * the user's choices in two SharedPreferences files: "notify" holds the delay, the main status and
 * the call, message and notification flags, and "share" holds the meeting message and the main
 * switch state. onCreate binds the views and restores stored values into them before it attaches
 * change listeners. It requests the listed permissions if any is missing, then wires each control
 * so that a change writes straight back to preferences and starts or stops the service. A test
 * button opens the camera through getCamera and plays a fixed flash pattern on a worker thread
 * through turnOnFlash and turnOffFlash, which share the camera, params and isFlashOn fields.
 * isAccessibilitySettingsOn checks whether the AppNotification accessibility service is enabled
 * and decides whether a dialog offers to open the system accessibility settings.
 */
package belnedex.com.meetingmanager.Activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import belnedex.com.meetingmanager.BackgroundServices.AccessCall;
import belnedex.com.meetingmanager.BackgroundServices.AppNotification;
import belnedex.com.meetingmanager.R;

public class MainActivity extends AppCompatActivity {
    Button test;
    TextView btnsave;
    SeekBar callseekbar;
    private final static String LOGTAG = "appp";
    /**
     * Records whether torch mode was last switched on, so turnOnFlash and turnOffFlash each act
     * only on a real change of state.
     */
    private boolean isFlashOn;
    String msg;
    EditText txtmsg;
    Switch rdenable,enablecall,enablemsg,enablenotify;
    /**
     * Filled by getCamera and re-read before each flash change; turnOnFlash and turnOffFlash do
     * nothing while it is null.
     */
    Camera.Parameters params;
    /**
     * Request code passed to requestPermissions in onCreate.
     */
    int PERMISSION_ALL = 1;
    /**
     * Shared between the UI thread, where getCamera opens it, and the blink thread, which releases
     * it and sets it back to null.
     */
    private Camera camera;
    Button exploreapps;
    Button btnadd,btnlower;
    TextView noofblinks;
    private static  String ACCESSIBILITY_SERVICE_NAME ;
    /**
     * hasPermissions returns true only if all five are granted; if any is missing, the whole array
     * is requested again on each onCreate.
     */
    final String[] permissions = new String[] {Manifest.permission.READ_PHONE_STATE,Manifest.permission.CALL_PHONE,Manifest.permission.MODIFY_PHONE_STATE,Manifest.permission.CAMERA, Manifest.permission.RECEIVE_SMS };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        test=(Button)findViewById(R.id.test);
        callseekbar=(SeekBar)findViewById(R.id.callseek);
        btnsave=(TextView) findViewById(R.id.btnsave);
        txtmsg=(EditText)findViewById(R.id.txtmsg);
        rdenable=(Switch)findViewById(R.id.rdenable);
        enablecall=(Switch)findViewById(R.id.enablecall);
        enablemsg=(Switch)findViewById(R.id.enablemsg);
        enablenotify=(Switch)findViewById(R.id.enablenotify);
        exploreapps=(Button)findViewById(R.id.exploreapps);
        btnadd=(Button)findViewById(R.id.addup);
        btnlower=(Button)findViewById(R.id.lowerdown);
        noofblinks=(TextView)findViewById(R.id.counter);
        btnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps the counter between 0 and 5: at 5 a tap does nothing, otherwise 3 becomes
                // 4, for example. The label text must parse as an integer.
                if(Integer.parseInt(noofblinks.getText().toString())==5){

                }else {
                    int a= Integer.parseInt(noofblinks.getText().toString())+1;
                    noofblinks.setText(a+"");
                }
            }
        });
        btnlower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lower end of the same range: at 0 nothing changes, otherwise 1 becomes 0, for
                // example.
                if(Integer.parseInt(noofblinks.getText().toString())==0){

                }else {
                    int a= Integer.parseInt(noofblinks.getText().toString())-1;
                    noofblinks.setText(a+"");
                }
            }
        });
        exploreapps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this,AppstoNotifyActivity.class));
            }
        });
        // This one editor is created here and reused by the seek bar listener for every commit.
        final SharedPreferences shared= getSharedPreferences("notify", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = shared.edit();
        // -1 marks a missing "delay" key, so the first run shows 500, while a stored value such as
        // 1200 is restored as the progress.
        if (shared.getInt("delay", -1) != -1) {
            callseekbar.setProgress(shared.getInt("delay", -1));
        }else{
            callseekbar.setProgress(500);
        }
        callseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when the finger is lifted, not on each progress step, so one drag
                // gives one commit.
                editor.putInt("delay", seekBar.getProgress());
                editor.commit();
            }
        });
        test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCamera();
                // Each character is one step held for blinkDelay ms: '0' turns the torch on and
                // '1' turns it off, so six steps give three flashes, about 3 s in all at the
                // default 500 ms.
                String blinkPattern = "010101";
                long blinkDelay;
                // Read at tap time, so the latest committed seek bar value is used.
                if (shared.getInt("delay", -1) != -1) {
                    blinkDelay=shared.getInt("delay", -1);
                }else{
                    blinkDelay = 500;
                }
                // The pattern blinks on its own thread so the screen stays responsive, and the
                // camera is released at the end for other apps.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < blinkPattern.length(); i++) {
                            if (blinkPattern.charAt(i) == '0') {
                                turnOnFlash();
                            } else {
                                turnOffFlash();
                            }
                            // An interrupt only prints the stack trace, and the loop goes on to
                            // the next step.
                            try {
                                Thread.sleep(blinkDelay);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (camera != null) {
                            camera.release();
                            camera = null;
                        }
                    }
                }).start();
            }
        });
        // These flags are restored before the listeners below are attached, so setting them here
        // neither writes back nor starts or stops the service.
        SharedPreferences sharedPreferences = getSharedPreferences("notify", Context.MODE_PRIVATE);
        enablecall.setChecked(sharedPreferences.getBoolean("call",false));
        enablemsg.setChecked(sharedPreferences.getBoolean("msg",false));
        enablenotify.setChecked(sharedPreferences.getBoolean("notifier",false));

        // Below API 23 hasPermissions always returns true, so the request is made only on devices
        // with runtime permissions.
        if(!hasPermissions(this, permissions)){
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_ALL);
        }

        // Both calls run before rdenable gets its listener, so restoring the main switch neither
        // saves it again nor starts the service.
        getdatatotextbox(true);
        getdatatotextbox(false);

        rdenable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences sharedPreferences = getSharedPreferences("notify", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sharedPreferences.edit();
                // The checked state decides both stored values and whether AccessCall starts or
                // stops; the "notify" editor is committed once after either branch.
                if(rdenable.isChecked()){
                    // The main switch stores "status" in "notify" and its state as "true" or
                    // "false" in "switchselection" in "share".
                    savedatafromtextbox("true",false);
                    startService(new Intent(getBaseContext(), AccessCall.class));
                    editor.putBoolean("status",true);
                }else{
                    // getdatatotextbox recognises just "true" and "false".
                    savedatafromtextbox("false",false);
                    Toast.makeText(MainActivity.this,"Application is Stopped",Toast.LENGTH_SHORT).show();
                    editor.putBoolean("status",false);
                    stopService(new Intent(getBaseContext(), AccessCall.class));
                }
                editor.commit();
            }
        });
        enablecall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences sharedPreferences = getSharedPreferences("notify", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sharedPreferences.edit();
                // The stored "call" boolean follows the switch; AccessCall is started when it is
                // on and stopped when it is off.
                if(enablecall.isChecked()){
                    startService(new Intent(getBaseContext(), AccessCall.class));
                    editor.putBoolean("call",true);
                }else{
                    editor.putBoolean("call",false);
                    stopService(new Intent(getBaseContext(), AccessCall.class));
                }
                editor.commit();
            }
        });
        enablemsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences sharedPreferences = getSharedPreferences("notify", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sharedPreferences.edit();
                // Same pattern for the "msg" flag in "notify".
                if(enablemsg.isChecked()){
                    startService(new Intent(getBaseContext(), AccessCall.class));
                    editor.putBoolean("msg",true);
                }else{
                    editor.putBoolean("msg",false);
                    stopService(new Intent(getBaseContext(), AccessCall.class));
                }
                editor.commit();
            }
        });
        enablenotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences sharedPreferences = getSharedPreferences("notify", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sharedPreferences.edit();
                if(enablenotify.isChecked()){
                    // The dialog shows only while the accessibility service is not enabled.
                    if(isAccessibilitySettingsOn(MainActivity.this)){

                    }else{
                        // The "yes" button checks again before opening the system accessibility
                        // settings, so they open only if the service is still not enabled at that
                        // moment.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                        //setting the message of the alert dialog
                        alertDialogBuilder.setMessage("To get notification for applications you have to enable the application in Accessbility");
                        alertDialogBuilder.setPositiveButton("yes",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        if(isAccessibilitySettingsOn(MainActivity.this)){

                                        }else{
                                            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS) ;
                                            startActivityForResult(intent, 0) ;
                                        }
                                    }
                                });
                        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                    // This runs whether or not the dialog is shown, before the user answers it, so
                    // "notifier" becomes true even if "No" is chosen.
                    startService(new Intent(getBaseContext(), AccessCall.class));
                    editor.putBoolean("notifier",true);
                }else{
                    editor.putBoolean("notifier",false);
                    stopService(new Intent(getBaseContext(), AccessCall.class));
                }
                editor.commit();
            }
        });
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For an empty box this gives an empty string, so an empty message is saved too
                // and replaces the stored one.
                msg=txtmsg.getText().toString();
                if(msg!=null){
                    savedatafromtextbox(msg,true);
                    Toast.makeText(MainActivity.this,"Message Saved",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * state selects the key in "share": true stores msg as "meetingmsg", and false stores it as
     * "switchselection" and shows a toast such as "switch state savedtrue".
     */
    public void savedatafromtextbox(String msg,boolean state){
        SharedPreferences sharedPreferences = getSharedPreferences("share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        if(state){
            editor.putString("meetingmsg", msg);
        }else{
            editor.putString("switchselection", msg);
            Toast.makeText(this,"switch state saved"+msg,Toast.LENGTH_SHORT).show();
        }
        // commit writes synchronously, so getdatatotextbox can read the value right after this
        // returns.
        editor.commit();
    }
    /**
     * Reverse of savedatafromtextbox with the same flag: true loads "meetingmsg" into txtmsg, and
     * false sets rdenable from "switchselection".
     */
    public void getdatatotextbox(boolean state){
        SharedPreferences sharedPref = getSharedPreferences("share",Context.MODE_PRIVATE);
        if(state){
            String retrivemsg=sharedPref.getString("meetingmsg", "null");
            if (retrivemsg!="null"){
                txtmsg.setText(retrivemsg);
            }
        }else{
            // The string "null" is the default for a missing key; it matches neither branch, so on
            // the first run rdenable keeps the state from the layout.
            String retrivemsg=sharedPref.getString("switchselection", "null");
            if(retrivemsg.equals("true")){
                rdenable.setChecked(true);
            }else if(retrivemsg.equals("false")){
                rdenable.setChecked(false);
            }
        }
    }

    /**
     * Returns false at the first permission that is not granted; below API 23, or with a null
     * context or array, nothing is checked and it returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Log tag used only by isAccessibilitySettingsOn.
     */
    private String TAG = "nnnn";
    private boolean isAccessibilitySettingsOn(Context mContext){
        int accessibilityEnabled = 0;
        // Expected entry for AppNotification in the enabled-services list: the package name, a
        // slash, then the class's fully qualified name.
        String service = getPackageName() + "/" + AppNotification.class.getCanonicalName();
        try {
            // If the setting is absent, the exception is logged and accessibilityEnabled stays 0,
            // so the method returns false.
            accessibilityEnabled = Settings.Secure.getInt(mContext.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Error finding setting, default accessibility to not found: " + e.getMessage());
        }
        // ENABLED_ACCESSIBILITY_SERVICES lists the enabled services separated by ':', so each
        // piece is compared with service in turn.
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v(TAG, "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.v(TAG, "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    // Case is ignored in the match. The first equal entry returns true, and no
                    // match or a null list falls through to false.
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.v(TAG, "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v(TAG, "***ACCESSIBILITY IS DISABLED***");
        }

        return false;
    }

    /**
     * Runs on the UI thread before the blink thread starts, so camera and params are already set,
     * or left null, when the pattern begins.
     */
    private void getCamera() {
        // The camera is opened at most once per test blink. If opening fails, camera and params
        // stay null and both flash methods return without doing anything.
        if (camera == null) {
            try {
                camera = Camera.open();
                params = camera.getParameters();
            } catch (RuntimeException e) {
            }
        }
    }

    /*
 * Turning On flash
 */
    private void turnOnFlash() {
        try {
            // Skipped while the torch is already on. Camera exceptions are ignored, and isFlashOn
            // then keeps its old value.
            if (!isFlashOn) {
                if (camera == null || params == null) {
                    return;
                }
                // Fresh parameters are read each time instead of reusing those from getCamera;
                // then torch mode is applied and the preview is started.
                params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
                camera.startPreview();
                isFlashOn = true;
            }
        } catch (Exception e) {
        }

    }

    /*
 * Turning Off flash
 */
    private void turnOffFlash() {
        try {
            // Acts only after the torch was switched on, mirroring turnOnFlash; a failure leaves
            // isFlashOn true.
            if (isFlashOn) {
                if (camera == null || params == null) {
                    return;
                }
                params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                camera.stopPreview();
                isFlashOn = false;
            }
        } catch (Exception e) {

        }
    }


}
