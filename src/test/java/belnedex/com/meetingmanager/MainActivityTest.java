/*
 * Runs MainActivity through the same scenarios as the launcher screen by passing its own start
 * method to NotifierScreenTest's static checks. It tests separately only where MainActivity
 * behaves differently: a counter range of 0 to 5 that is never saved, and the toasts shown on its
 * switches and save button. TorchRecorder.modes is static and is cleared before each test.
 */
package belnedex.com.meetingmanager;

import static belnedex.com.meetingmanager.NotifierScreenTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import belnedex.com.meetingmanager.Activities.AppstoNotifyActivity;
import belnedex.com.meetingmanager.Activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's own copy of the settings handlers, through the same cases as the launcher's. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TorchRecorder.class)
public class MainActivityTest {
    Application app;

    @Before
    public void setUp() {
        TorchRecorder.modes.clear();
        app = RuntimeEnvironment.getApplication();
    }

    static Activity start() {
        return Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void counterGoesFromZeroToFiveUnsaved() {
        Activity activity = start();
        TextView counter = view(activity, R.id.counter);
        view(activity, R.id.lowerdown).performClick();
        assertEquals("0", counter.getText().toString());
        for (int i = 0; i < 6; i++) {
            view(activity, R.id.addup).performClick();
        }
        assertEquals("5", counter.getText().toString());
        assertFalse(app.getSharedPreferences("notify", 0).contains("value"));
    }

    @Test
    public void delayBarAndTestButton() throws Exception {
        NotifierScreenTest.delayBarAndTestButton(MainActivityTest::start);
    }

    @Test
    public void switchesAndMessageAreSavedAndRestoredWithToasts() {
        NotifierScreenTest.switchesAreSavedAndRestored(app, MainActivityTest::start);
        // The shared check ends by switching rdenable off, which is expected to leave this as the
        // last toast.
        assertEquals("Application is Stopped", ShadowToast.getTextOfLatestToast());
        Activity activity = start();
        ((EditText) view(activity, R.id.txtmsg)).setText("Busy");
        view(activity, R.id.btnsave).performClick();
        assertEquals("Message Saved", ShadowToast.getTextOfLatestToast());
        // A fresh start must show the saved text again.
        assertEquals("Busy", ((EditText) view(start(), R.id.txtmsg)).getText().toString());
    }

    @Test
    public void notifySwitchStoresItsFlagAndAsksForAccessibilityOnlyWhenTheServiceIsOff() {
        NotifierScreenTest.notifySwitchCase(app, MainActivityTest::start);
    }

    /**
     * Besides opening the apps screen, this reuses the launcher's permission check against
     * MainActivity.
     */
    @Test
    public void exploreAppsAndPermissions() {
        Activity activity = start();
        view(activity, R.id.exploreapps).performClick();
        assertEquals(AppstoNotifyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        NotifierScreenTest.permissionsAreRequestedOnlyWhenNotGranted(app, MainActivityTest::start);
    }
}
