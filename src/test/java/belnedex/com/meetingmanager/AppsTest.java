/*
 * Tests the apps list screen and AppNotification under Robolectric. Packages are installed into
 * the shadow PackageManager, the list is reached through the launcher's exploreapps button, and
 * each row is built from the list's adapter. The apps the user picks are stored in "NotifyingApps"
 * under "NotifyingAppsNames" as bracketed package names joined together, and AppNotification
 * matches incoming events against that string. Torch calls end up in the static
 * TorchRecorder.modes, which setUp clears.
 */
package belnedex.com.meetingmanager;

import static belnedex.com.meetingmanager.NotifierScreenTest.OFF;
import static belnedex.com.meetingmanager.NotifierScreenTest.ON;
import static belnedex.com.meetingmanager.NotifierScreenTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import belnedex.com.meetingmanager.Activities.AppstoNotifyActivity;
import belnedex.com.meetingmanager.BackgroundServices.AppNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The apps list (AppstoNotifyActivity) and the notifications it chooses (AppNotification). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TorchRecorder.class)
public class AppsTest {
    Application app;
    SharedPreferences chosen;

    @Before
    public void setUp() {
        TorchRecorder.modes.clear();
        app = RuntimeEnvironment.getApplication();
        chosen = app.getSharedPreferences("NotifyingApps", 0);
    }

    /**
     * Registers a fake installed app with the given label and ApplicationInfo flags. Passing
     * FLAG_SYSTEM marks it as a system app.
     */
    void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Opens the apps screen from the launcher's exploreapps button; its rows by label. */
    Map<String, View> openAppsScreen() {
        Activity home = NotifierScreenTest.start();
        view(home, R.id.exploreapps).performClick();
        // The activity is built from the exact intent the launcher started, so it runs with
        // whatever that intent carries.
        Activity apps = Robolectric.buildActivity(AppstoNotifyActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = view(apps, R.id.list1);
        Map<String, View> rows = new HashMap<>();
        // Asking for each position with a null convertView builds a fresh row every time. Rows are
        // keyed by label text, so two apps with the same label would overwrite each other in the
        // map.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.put(((TextView) row.findViewById(R.id.appname)).getText().toString(), row);
        }
        return rows;
    }

    static Switch enable(View row) {
        return row.findViewById(R.id.enable);
    }

    @Test
    public void appsScreenListsUserAppsAndStoresTheChosenOnes() {
        // "com.example.chat" is a prefix of "com.example.chat.pro". That overlap shows whether
        // storage and matching use whole bracketed names rather than substrings. The system app
        // must not be listed.
        install("com.example.chat", "Chat", 0);
        install("com.example.chat.pro", "Chat Pro", 0);
        install("com.example.mail", "Mail", 0);
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
        Map<String, View> rows = openAppsScreen();
        assertTrue(rows.containsKey("Chat") && rows.containsKey("Mail"));
        assertFalse(rows.containsKey("System"));
        // The app icon is expected as the left compound drawable of the name view.
        assertNotNull(((TextView) rows.get("Chat").findViewById(R.id.appname)).getCompoundDrawables()[0]);
        // Chat is switched on and then off again. Removing "[com.example.chat]" must leave
        // "[com.example.chat.pro]" whole, and the remaining names stay in the order they were
        // enabled.
        enable(rows.get("Chat Pro")).performClick();
        enable(rows.get("Mail")).performClick();
        enable(rows.get("Chat")).performClick();
        enable(rows.get("Chat")).performClick();
        assertEquals("[com.example.chat.pro][com.example.mail]", chosen.getString("NotifyingAppsNames", null));
        enable(rows.get("Mail")).performClick();
        assertEquals("[com.example.chat.pro]", chosen.getString("NotifyingAppsNames", null));

        // Reopening the screen builds new rows, whose switches must reflect the stored string.
        rows = openAppsScreen();
        assertTrue(enable(rows.get("Chat Pro")).isChecked());
        assertFalse(enable(rows.get("Chat")).isChecked());
        assertFalse(enable(rows.get("Mail")).isChecked());
    }

    /**
     * Builds an event with only a type and a package name set, which is all AppNotification reads.
     */
    static AccessibilityEvent event(int type, String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName(packageName);
        return event;
    }

    @Test
    public void notificationFromAChosenAppFlashesTheMessagePattern() {
        chosen.edit().putString("NotifyingAppsNames", "[com.example.chat][com.example.mail]").commit();
        app.getSharedPreferences("notify", 0).edit().putBoolean("notifier", true).putString("msgpattern", "1010").commit();
        long started = System.nanoTime();
        Robolectric.setupService(AppNotification.class)
                .onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "com.example.mail"));
        // The pattern "1010" is 4 steps of 50 ms, so at least 200 ms pass before
        // onAccessibilityEvent returns. The flashing happens on the calling thread.
        assertTrue(System.nanoTime() - started >= 4 * 50_000_000L);
        assertEquals(Arrays.asList(ON, OFF, ON, OFF, TorchRecorder.RELEASED), TorchRecorder.modes);
    }

    @Test
    public void otherAppsOtherEventsAndTheNotifierOffLeaveTheTorchAlone() {
        chosen.edit().putString("NotifyingAppsNames", "[com.example.chat.pro]").commit();
        SharedPreferences notify = app.getSharedPreferences("notify", 0);
        notify.edit().putBoolean("notifier", true).commit();
        AppNotification service = Robolectric.setupService(AppNotification.class);
        // The notification comes from chat, which is not chosen, although its name is a prefix of
        // the chosen chat.pro.
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "com.example.chat"));
        // This is a window-state event, not a notification, and comes from a chosen app.
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.example.chat.pro"));
        notify.edit().putBoolean("notifier", false).commit();
        // The app is chosen and the event type is right, but the notifier flag is now off.
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "com.example.chat.pro"));
        assertEquals(Collections.emptyList(), TorchRecorder.modes);
    }
}
