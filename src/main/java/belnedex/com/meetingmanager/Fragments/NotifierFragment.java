/*
 * Provides a settings screen for flash-light notifications on calls, messages and app
 * notifications. onCreateView binds the views and restores saved state from two preference files:
 * "notify" holds the blink count, blink pattern, delay and per-source switch flags, and "share"
 * holds the meeting message and master-switch state. It restores the switches before attaching
 * their listeners, so restoring a saved state does not start or stop the AccessCall service. The
 * test button opens the camera on the UI thread and then drives the flash from a worker thread,
 * using the camera, params and isFlashOn fields shared with turnOnFlash and turnOffFlash.
 */
package belnedex.com.meetingmanager.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import belnedex.com.meetingmanager.Activities.AppstoNotifyActivity;
import belnedex.com.meetingmanager.BackgroundServices.AccessCall;
import belnedex.com.meetingmanager.BackgroundServices.AppNotification;
import belnedex.com.meetingmanager.R;

public class NotifierFragment extends Fragment {

    Button test;
    /**
     * Tracks whether torch mode is believed active, so repeated on or off calls are no-ops. It
     * changes only after the camera calls succeed, and both the UI thread and the blink worker
     * thread touch it.
     */
    private boolean isFlashOn;
    Switch enablecall,enablemsg,enablenotify;

    RelativeLayout callnotifylayout,callsettingexplorer,messageexplorer,
    messagenotifylayout;
    Button cross,crossformsg;
   String msg;
   TextView savemsg;

    /**
     * Shared by getCamera, the flash helpers and the blink thread. That thread nulls it after
     * release so the next test run opens a fresh camera.
     */
    private Camera camera;
    Camera.Parameters params;
    RelativeLayout aboutuslayout,shareappslayout,rateuslayout,moreappslayout;


    View view;
    Button exploreapps;
    SeekBar callseekbar;
    TextView noofblinks;
    Button btnadd,btnlower;

    TextView btnsave;
    EditText txtmsg;
    Switch rdenable;
    /**
     * Request code passed with the bulk permission request in onCreateView.
     */
    int PERMISSION_ALL = 1;
    /**
     * Runtime permissions requested together when any one is missing. The flash needs CAMERA, and
     * the call and message listening needs the phone and SMS entries.
     */
    final String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.MODIFY_PHONE_STATE,Manifest.permission.CAMERA,Manifest.permission.RECEIVE_SMS};
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view       =  inflater.inflate(R.layout.fragment_notification, container, false);
        test = view.findViewById(R.id.test);
        callseekbar = view.findViewById(R.id.callseek);
        btnsave=view.findViewById(R.id.btnsave);
        txtmsg=view.findViewById(R.id.txtmsg);
        rdenable=view.findViewById(R.id.rdenable);
        enablecall = view.findViewById(R.id.enablecall);
        enablemsg = view.findViewById(R.id.enablemsg);
        enablenotify = view.findViewById(R.id.enablenotify);
        exploreapps = view.findViewById(R.id.exploreapps);
        btnadd= view.findViewById(R.id.addup);
        btnlower= view.findViewById(R.id.lowerdown);
        noofblinks= view.findViewById(R.id.counter);

        callnotifylayout= view.findViewById(R.id.callsettinglayout);
        callsettingexplorer=view.findViewById(R.id.settingnotify);
        cross=view.findViewById(R.id.cross);
        messageexplorer = view.findViewById(R.id.settingmessage);
        messagenotifylayout = view.findViewById(R.id.msglayouts);
        crossformsg = view.findViewById(R.id.crossformsg);
        rateuslayout = view.findViewById(R.id.rateuslayout);
        moreappslayout = view.findViewById(R.id.moreappslayout);
        aboutuslayout = view.findViewById(R.id.aboutuslayout);
        shareappslayout = view.findViewById(R.id.sharelayout);
        savemsg  = view.findViewById(R.id.savemsg);
        // A single editor is created here and captured by the save and seek bar listeners, so each
        // of their commits writes whatever that editor has pending.
        final SharedPreferences shared= getContext().getSharedPreferences("notify",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = shared.edit();
        // Restores the saved blink count, starting at 1 when nothing has been saved yet.
        noofblinks.setText(shared.getString("value","1"));

        savemsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the message panel first, so the panel closes even if the steps below
                // throw.
                messagenotifylayout.setVisibility(View.GONE);
                String blinkspatterns="";
                // Builds the pattern by repeating "10" once per blink, so a count of 3 yields
                // "101010". The add and lower buttons keep the counter within 1 to 5, and any
                // other value would leave the pattern empty.
                if(Integer.parseInt(noofblinks.getText().toString())==1)
                {
                    blinkspatterns = blinkspatterns+"10";
                }

                if(Integer.parseInt(noofblinks.getText().toString())==2)
                {
                    blinkspatterns = blinkspatterns+"1010";
                }
                if(Integer.parseInt(noofblinks.getText().toString())==3)
                {
                    blinkspatterns = blinkspatterns+"101010";
                }

                if(Integer.parseInt(noofblinks.getText().toString())==4)
                {
                    blinkspatterns = blinkspatterns+"10101010";
                }

                if(Integer.parseInt(noofblinks.getText().toString())==5)
                {
                    blinkspatterns = blinkspatterns+"1010101010";

                }
                // Saves the pattern together with the raw count, so the next onCreateView shows
                // the same counter value that produced this pattern.
                editor.putString("msgpattern",blinkspatterns);
                editor.putString("value",noofblinks.getText().toString());

                // commit writes synchronously on the UI thread before the handler returns.
                editor.commit();
            }
        });

        rateuslayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the listing through ACTION_VIEW, and startActivity throws
                // ActivityNotFoundException if no app can handle it.
                Intent urlinmore = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=belnedex.com.meetingmanager"));
                startActivity(urlinmore);
            }
        });
        moreappslayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent urlinmore = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
                startActivity(urlinmore);
            }
        });
        aboutuslayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent urlinmore = new Intent(Intent.ACTION_VIEW, Uri.parse("http://examplestudio.example/portal/#projects"));
                startActivity(urlinmore);
            }
        });

        shareappslayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain-text ACTION_SEND wrapped in a chooser lets the user pick the target app
                // each time.
                Intent intent=new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=belnedex.com.meetingmanager");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Developed by Example Studio");
                startActivity(Intent.createChooser(intent, "Share"));
            }
        });

        crossformsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagenotifylayout.setVisibility(View.GONE);
            }
        });

        // The settings rows only reveal their panels, and the matching cross buttons hide them
        // again. Visibility is not persisted.
        messageexplorer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagenotifylayout.setVisibility(View.VISIBLE);
            }
        });

        callsettingexplorer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callnotifylayout.setVisibility(View.VISIBLE);
            }
        });

        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callnotifylayout.setVisibility(View.GONE);
            }
        });

        btnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                // Caps the counter at 5, the highest count the pattern builder above handles.
                if(Integer.parseInt(noofblinks.getText().toString())!=5)
                {
                    int a=Integer.parseInt(noofblinks.getText().toString())+1;
                    noofblinks.setText(""+a);

                }
            }
        });

        btnlower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps the counter from going below 1.
                if(Integer.parseInt(noofblinks.getText().toString())!=1)
                {
                    int a=Integer.parseInt(noofblinks.getText().toString())-1;
                    noofblinks.setText(""+a);

                }
            }
        });



        exploreapps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), AppstoNotifyActivity.class));
            }
        });






        // -1 marks a delay that has never been saved, and the seek bar then starts at 500.
        if(shared.getInt("delay",-1)!=-1)
        {
            callseekbar.setProgress(shared.getInt("delay",-1));
        }
        else
        {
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

                // Saves only when the user releases the thumb, not on every progress step, so
                // dragging causes a single write.
                editor.putInt("delay",seekBar.getProgress());
                editor.commit();

            }
        });

        test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The camera is opened here and released when the pattern ends. If open() fails,
                // the turn-on and turn-off calls return without doing anything.
                getCamera();

                // '0' turns the flash on, '1' turns it off
                String blinkPattern = "010101";
                long blinkDelay;
                // Uses the same -1 check and 500 ms default as the seek bar setup, so the test
                // matches what the slider shows.
                if(shared.getInt("delay",-1)!=-1)
                {
                    blinkDelay = shared.getInt("delay",-1); //Delay in ms
                }
                else
                {
                    blinkDelay = 500;
                }
                // The worker captures blinkPattern and blinkDelay as effectively final locals.
                // With "010101" and 500 ms the flash toggles six times over about three seconds
                // and ends on an off step.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < blinkPattern.length(); i++) {
                            if (blinkPattern.charAt(i) == '0')
                                turnOnFlash();
                            else
                                turnOffFlash();

                            try {
                                // This sleeps on its own thread, so the screen stays responsive
                                // during the pattern.
                                Thread.sleep(blinkDelay);
                            } catch (InterruptedException e) {
                                // An interrupt only cuts that pause short, and the loop goes on
                                // with the next step.
                                e.printStackTrace();
                            }
                        }
                        // Releasing after the loop frees the camera for other apps. Setting it to
                        // null makes the next getCamera call reopen it instead of reusing a
                        // released instance.
                        if (camera != null) {
                            camera.release();
                            camera = null;
                        }
                    }
                }).start();




            }
        });



        SharedPreferences sharedPreferences=getContext().getSharedPreferences("notify",Context.MODE_PRIVATE);

        // "notify" is opened here a second time; both handles read the same file.
        enablecall.setChecked(sharedPreferences.getBoolean("call",false));
        enablemsg.setChecked(sharedPreferences.getBoolean("msg",false));
        enablenotify.setChecked(sharedPreferences.getBoolean("notifier",false));


        // Requests all five permissions in one prompt as soon as any is missing. The grant result
        // is not checked here.
        if (!hasPermissions(getContext(), permissions)) {
            ActivityCompat.requestPermissions(getActivity(), permissions, PERMISSION_ALL);
        }
        // Restores the meeting message and then the master switch. Because rdenable has no
        // listener yet, the restored check state does not trigger a service start or stop.
        getdatatotextbox(true);
        getdatatotextbox(false);
        // The master switch writes its state to both files: the "true"/"false" string in "share"
        // and the boolean "status" in "notify".
        rdenable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences sharedPreferences=getContext().getSharedPreferences("notify",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sharedPreferences.edit();
                if(rdenable.isChecked())
                {
                    savedatafromtextbox("true",false);
                    getContext().startService(new Intent(getContext(), AccessCall.class));
                    editor.putBoolean("status",true);
                }
                else
                {
                    // The state is written as "true" or "false" under "switchselection", which
                    // getdatatotextbox restores.
                    savedatafromtextbox("false",false);
                    Toast.makeText(getContext(),"Application is Stopped",Toast.LENGTH_SHORT).show();
                    editor.putBoolean("status",false);
                    getContext().stopService(new Intent(getContext(), AccessCall.class));
                }
                editor.commit();

            }
        });


        // Each source switch saves its own flag and starts or stops the same AccessCall service.
        // Unchecking any one of them stops the service whatever the other flags say.
        enablecall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences sharedPreferences=getContext().getSharedPreferences("notify",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sharedPreferences.edit();
                if(enablecall.isChecked())
                {
                    getContext().startService(new Intent(getContext(), AccessCall.class));
                    editor.putBoolean("call",true);
                }
                else
                {
                    editor.putBoolean("call",false);

                    getContext().stopService(new Intent(getContext(), AccessCall.class));
                }
                editor.commit();

            }
        });

        enablemsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences sharedPreferences=getContext().getSharedPreferences("notify",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sharedPreferences.edit();
                if(enablemsg.isChecked())
                {
                    getContext().startService(new Intent(getContext(), AccessCall.class));
                    editor.putBoolean("msg",true);

                }
                else
                {
                    editor.putBoolean("msg",false);

                    getContext().stopService(new Intent(getContext(), AccessCall.class));
                }
                editor.commit();

            }
        });

        // The dialog does not block, so the service is started and the flag saved right away
        // whichever button the user later picks.
        enablenotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences sharedPreferences=getContext().getSharedPreferences("notify",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sharedPreferences.edit();
                if(enablenotify.isChecked())
                {
                    // The dialog shows only while the accessibility service is off.
                    if(!isAccessibilitySettingsOn(getContext()))
                    {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                        alertDialogBuilder.setMessage("To get notification for applications you have to enable the application in Accessbility");
                        alertDialogBuilder.setPositiveButton("yes",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Checks again at click time, because the service may have
                                        // been enabled while the dialog was open.
                                        if(!isAccessibilitySettingsOn(getContext()))
                                        {
                                            Intent intent = new Intent(
                                                    Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                            startActivityForResult(intent, 0);

                                        }

                                    }
                                });

                        alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                    getContext().startService(new Intent(getContext(), AccessCall.class));
                    editor.putBoolean("notifier",true);

                }
                else
                {
                    editor.putBoolean("notifier",false);
                    getContext().stopService(new Intent(getContext(), AccessCall.class));
                }
                editor.commit();

            }
        });


        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the current text under "meetingmsg" in "share", and an empty field is
                // stored as an empty string.
                msg=txtmsg.getText().toString();
                if(msg!=null)
                {
                    savedatafromtextbox(msg,true);


                }
            }
        });


        return view;
    }

    /**
     * Both values go to the "share" file. The state flag picks the key: true stores the meeting
     * message, and false stores the master-switch string that getdatatotextbox reads back.
     */
    public void savedatafromtextbox(String msg,boolean state) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(state)
        {
            editor.putString("meetingmsg", msg);
        }
        else
        {
            editor.putString("switchselection", msg);
        }
        editor.commit();
    }
    /**
     * Mirrors savedatafromtextbox on the same file. true loads the meeting message into the text
     * box, and false sets the master switch from "true" or "false". The literal "null" is the
     * default for an absent key, and any other switch value leaves the switch unchanged.
     */
    public void getdatatotextbox(boolean state)
    {
        SharedPreferences sharedPref=getContext().getSharedPreferences("share",Context.MODE_PRIVATE);
        if(state)
        {
            String retrivemsg=sharedPref.getString("meetingmsg","null");
            if(retrivemsg!="null")
            {
                txtmsg.setText(retrivemsg);
            }
        }
        else
        {
            String retrivemsg=sharedPref.getString("switchselection","null");
            if(retrivemsg.equals("true"))
            {
                rdenable.setChecked(true);
            }
            else if(retrivemsg.equals("false"))
            {
                rdenable.setChecked(false);
            }

        }
    }
    /**
     * Below API 23 (M), permissions are granted at install time, so the method returns true
     * without checking. A null context or array also returns true, as does an empty array.
     * Otherwise it returns false at the first permission not granted.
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
    private String TAG = "nnnn";
    private static final String LOGTAG = "appp";

    private static String ACCESSIBILITY_SERVICE_NAME;
    /**
     * Returns true only when accessibility is globally enabled and AppNotification appears in the
     * enabled-services list. The expected entry is "package/canonical class name". A missing
     * ACCESSIBILITY_ENABLED setting leaves the flag at 0 and the result false.
     */
    private boolean isAccessibilitySettingsOn(Context mContext) {
        int accessibilityEnabled = 0;
       String service = getContext().getPackageName() + "/" + AppNotification.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        // ENABLED_ACCESSIBILITY_SERVICES is a colon-separated list, so "a/A:b/B" yields "a/A" and
        // then "b/B". Each entry is compared case-insensitively with the expected name.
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
     * Opens the default camera only if none is held, so a second test tap during a running pattern
     * reuses the open one. If open fails, the exception is swallowed and camera and params stay
     * null.
     */
    private void getCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                params = camera.getParameters();
            } catch (RuntimeException e) {

            }
        }
    }
    /**
     * Turns the torch on by setting torch mode and starting the preview. It re-reads the
     * parameters on each call rather than trusting the cached params, and returns quietly when
     * getCamera failed. Exceptions are swallowed with isFlashOn unchanged, so the next on step
     * tries again.
     */
    private void turnOnFlash() {
        try {
            if (!isFlashOn) {
                if (camera == null || params == null) {
                    return;
                }
                params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
                camera.startPreview();
                isFlashOn = true;
            }
        }
        catch (Exception e)
        {

        }
    }
    /**
     * Mirrors turnOnFlash: it sets flash mode off and stops the preview, and acts only while
     * isFlashOn is true, so an off step before any on step does nothing.
     */
    private void turnOffFlash() {
        try {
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
        }
        catch (Exception e)
        {

        }
    }

}
