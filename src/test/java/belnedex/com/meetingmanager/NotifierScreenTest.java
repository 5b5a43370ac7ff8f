/*
 * Tests the launcher screen, NotifierActivity hosting NotifierFragment, under Robolectric through
 * clicks and stored preferences. Several scenarios are static methods that take a
 * Supplier<Activity>, so MainActivityTest can run them against a second activity. Settings go into
 * the "notify" and "share" preferences, and each scenario starts a new activity to check they are
 * restored. Torch use is read from TorchRecorder.modes, whose ON and OFF entries are the strings
 * defined here.
 */
package belnedex.com.meetingmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import belnedex.com.meetingmanager.Activities.NotifierActivity;
import belnedex.com.meetingmanager.BackgroundServices.AccessCall;
import belnedex.com.meetingmanager.BackgroundServices.AppNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.function.Supplier;

/** The launcher screen: NotifierActivity hosting NotifierFragment. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TorchRecorder.class)
public class NotifierScreenTest {
    /**
     * The mode strings TorchRecorder records for torch on and off. Other tests import them
     * statically.
     */
    static final String ON = "torch", OFF = "off";
    Application app;
    SharedPreferences notify;

    @Before
    public void setUp() {
        TorchRecorder.modes.clear();
        app = RuntimeEnvironment.getApplication();
        notify = app.getSharedPreferences("notify", 0);
    }

    static Activity start() {
        return Robolectric.setupActivity(NotifierActivity.class);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /** Turns on the accessibility service as the settings screen would. */
    static void enableAccessibility(Application app) {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The setting is a colon-separated list of package/class entries. Placing another service
        // first means the app's entry has to be found inside the list, not just at its head.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other/.Service:" + app.getPackageName() + "/" + AppNotification.class.getCanonicalName());
    }

    @Test
    public void launcherStartsAndShowsControls() throws Exception {
        // The launcher activity is resolved the way a phone's launcher would find it, then built
        // with that same intent.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
        assertTrue(activity instanceof NotifierActivity);
        for (int id : new int[]{R.id.rdenable, R.id.enablecall, R.id.enablemsg, R.id.enablenotify, R.id.txtmsg,
                R.id.btnsave, R.id.exploreapps, R.id.settingnotify, R.id.settingmessage, R.id.rateuslayout}) {
            assertTrue(view(activity, id).isShown());
        }
        assertEquals("Flash on calls", ((Switch) view(activity, R.id.enablecall)).getText().toString());
        assertFalse(view(activity, R.id.callsettinglayout).isShown());
        assertFalse(view(activity, R.id.msglayouts).isShown());
    }

    @Test
    public void callPanelOpensAndCloses() {
        Activity activity = start();
        view(activity, R.id.settingnotify).performClick();
        assertTrue(view(activity, R.id.callseek).isShown());
        assertTrue(view(activity, R.id.test).isShown());
        view(activity, R.id.cross).performClick();
        assertFalse(view(activity, R.id.callsettinglayout).isShown());
    }

    @Test
    public void delayBarAndTestButton() throws Exception {
        delayBarAndTestButton(NotifierScreenTest::start);
    }

    /** The bar shows the saved delay (500 when none), saves it on release; test blinks "010101" by it off the UI thread. */
    static void delayBarAndTestButton(Supplier<Activity> start) throws InterruptedException {
        SeekBar seek = view(start.get(), R.id.callseek);
        // With no delay saved, the bar starts at 500.
        assertEquals(500, seek.getProgress());
        seek.setProgress(100);
        // Moving the bar does not save the delay; releasing it does. The next start therefore
        // reads back 100.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        Activity activity = start.get();
        assertEquals(100, ((SeekBar) view(activity, R.id.callseek)).getProgress());
        view(activity, R.id.test).performClick();
        // Right after the click fewer than 6 modes are logged, so the "010101" test blink runs off
        // the UI thread. Afterwards the log is 3 ON/OFF pairs and a release.
        assertTrue(TorchRecorder.modes.size() < 6);
        TorchRecorder.awaitReleases(1);
        assertEquals(Arrays.asList(ON, OFF, ON, OFF, ON, OFF, TorchRecorder.RELEASED), TorchRecorder.modes);
    }

    @Test
    public void messagePanelCountsBlinksBetweenOneAndFiveAndSavesThePattern() {
        Activity activity = start();
        TextView counter = view(activity, R.id.counter);
        view(activity, R.id.settingmessage).performClick();
        assertTrue(view(activity, R.id.msglayouts).isShown());
        view(activity, R.id.crossformsg).performClick();
        assertFalse(view(activity, R.id.msglayouts).isShown());
        view(activity, R.id.settingmessage).performClick();
        // The counter starts at 1 and a decrease leaves it there. Six increases stop at 5, and two
        // decreases bring it to 3. Saving stores "10" repeated 3 times ("101010"), stores "3"
        // under "value", and closes the panel.
        view(activity, R.id.lowerdown).performClick();
        assertEquals("1", counter.getText().toString());
        for (int i = 0; i < 6; i++) {
            view(activity, R.id.addup).performClick();
        }
        assertEquals("5", counter.getText().toString());
        view(activity, R.id.lowerdown).performClick();
        view(activity, R.id.lowerdown).performClick();
        view(activity, R.id.savemsg).performClick();
        assertFalse(view(activity, R.id.msglayouts).isShown());
        assertEquals("101010", notify.getString("msgpattern", null));
        assertEquals("3", notify.getString("value", null));
        assertEquals("3", ((TextView) view(start(), R.id.counter)).getText().toString());
    }

    @Test
    public void switchesAreSavedAndRestored() {
        switchesAreSavedAndRestored(app, NotifierScreenTest::start);
    }

    /** Each switch is stored in "notify" and restored at the next start; rdenable after off and on too. */
    static void switchesAreSavedAndRestored(Application app, Supplier<Activity> start) {
        SharedPreferences notify = app.getSharedPreferences("notify", 0);
        Activity activity = start.get();
        view(activity, R.id.enablecall).performClick();
        view(activity, R.id.enablemsg).performClick();
        Switch rdenable = view(activity, R.id.rdenable);
        // Three clicks leave rdenable on, after an off and an on. Switching it on must start the
        // AccessCall service.
        rdenable.performClick();
        rdenable.performClick();
        rdenable.performClick();
        assertTrue(notify.getBoolean("call", false) && notify.getBoolean("msg", false) && notify.getBoolean("status", false));
        assertEquals(AccessCall.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Activity again = start.get();
        assertTrue(((Switch) view(again, R.id.enablecall)).isChecked());
        assertTrue(((Switch) view(again, R.id.enablemsg)).isChecked());
        assertTrue(((Switch) view(again, R.id.rdenable)).isChecked());
        ((Switch) view(again, R.id.rdenable)).performClick();
        assertFalse(notify.getBoolean("status", true));
        assertFalse(((Switch) view(start.get(), R.id.rdenable)).isChecked());
    }

    @Test
    public void notifySwitchStoresItsFlagAndAsksForAccessibilityOnlyWhenTheServiceIsOff() {
        notifySwitchCase(app, NotifierScreenTest::start);
    }

    static void notifySwitchCase(Application app, Supplier<Activity> start) {
        SharedPreferences notify = app.getSharedPreferences("notify", 0);
        // The service is first listed and accessibility is enabled, so switching on stores the
        // flag without any dialog.
        enableAccessibility(app);
        Activity activity = start.get();
        Switch enablenotify = view(activity, R.id.enablenotify);
        enablenotify.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(notify.getBoolean("notifier", false));
        assertTrue(((Switch) view(start.get(), R.id.enablenotify)).isChecked());
        enablenotify.performClick();
        assertFalse(notify.getBoolean("notifier", true));

        // With accessibility disabled, switching on still stores the flag but shows a dialog. Its
        // positive button opens the accessibility settings.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        enablenotify.performClick();
        assertTrue(notify.getBoolean("notifier", false));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button listener runs through a message on the main looper, so the looper is
        // idled before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void meetingMessageIsSavedAndShownAtTheNextStart() {
        Activity activity = start();
        SharedPreferences share = app.getSharedPreferences("share", 0);
        EditText txtmsg = view(activity, R.id.txtmsg);
        txtmsg.setText("In a meeting");
        view(activity, R.id.btnsave).performClick();
        assertEquals("In a meeting", share.getString("meetingmsg", null));
        assertEquals("In a meeting", ((EditText) view(start(), R.id.txtmsg)).getText().toString());
        // Empty text is saved as an empty string, not skipped.
        txtmsg.setText("");
        view(activity, R.id.btnsave).performClick();
        assertEquals("", share.getString("meetingmsg", null));
    }

    @Test
    public void rowsOpenTheirAddressesAndShare() {
        Activity activity = start();
        int[] rows = {R.id.rateuslayout, R.id.moreappslayout, R.id.aboutuslayout};
        String[] addresses = {"https://play.google.com/store/apps/details?id=belnedex.com.meetingmanager",
                "https://play.google.com/store/apps/developer?id=Example+Studio", "http://examplestudio.example/portal/#projects"};
        // Each row opens ACTION_VIEW with its own address, in array order.
        for (int i = 0; i < rows.length; i++) {
            view(activity, rows[i]).performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(addresses[i], opened.getDataString());
        }
        // Share wraps a text/plain ACTION_SEND of the first address inside a chooser intent.
        view(activity, R.id.sharelayout).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(addresses[0], send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void permissionsAreRequestedOnlyWhenNotGranted() {
        permissionsAreRequestedOnlyWhenNotGranted(app, NotifierScreenTest::start);
    }

    static void permissionsAreRequestedOnlyWhenNotGranted(Application app, Supplier<Activity> start) {
        String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.MODIFY_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECEIVE_SMS};
        // On the first start all five permissions are requested together, in this order. Once they
        // are granted, a new start requests nothing.
        assertEquals(Arrays.asList(permissions),
                Arrays.asList(shadowOf(start.get()).getLastRequestedPermission().requestedPermissions));
        shadowOf(app).grantPermissions(permissions);
        assertNull(shadowOf(start.get()).getLastRequestedPermission());
    }
}
