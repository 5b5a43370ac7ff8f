/*
 * Resolves the launcher activity the way a phone would, builds it through to resumed under
 * Robolectric, and prints an outline of the visible views. It is a JUnit test method only so that
 * Robolectric supplies the Android environment, and it asserts nothing. print walks the view tree
 * depth first and writes one line per visible switch, text view or seek bar.
 */
package belnedex.com.meetingmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as a phone's launcher would and prints what the screen shows.
 * Not a test: run it with mvn -q test -Dtest=StartApp (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // If no activity answers the launcher intent, the result is null and the next line throws.
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        Class<? extends Activity> activity = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        System.out.println("Started " + info.activityInfo.name + ", resumed:");
        // setup() takes the activity through create, start and resume, so the printed state is
        // what the user first sees.
        print(Robolectric.buildActivity(activity, launcher).setup().get().getWindow().getDecorView());
    }

    /**
     * Hidden views are skipped together with their whole subtree. Views of any other type print
     * nothing.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        // Switch has to be tested before TextView because Switch is a TextView subclass. "on "
        // carries a trailing space so that it lines up with "off".
        if (view instanceof Switch) {
            System.out.println("  [" + (((Switch) view).isChecked() ? "on " : "off") + "] " + ((Switch) view).getText());
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text view prints its hint in parentheses instead.
            System.out.println("  " + (text.length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
        } else if (view instanceof SeekBar) {
            System.out.println("  <" + ((SeekBar) view).getProgress() + " of " + ((SeekBar) view).getMax() + ">");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
