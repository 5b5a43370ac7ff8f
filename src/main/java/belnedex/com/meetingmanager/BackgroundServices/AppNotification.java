package belnedex.com.meetingmanager.BackgroundServices;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.accessibility.AccessibilityEvent;

/**
 * Accessibility service that flashes the torch with the saved message pattern when an app chosen
 * in the apps list posts a notification, while the "notifier" switch is on.
 */
public class AppNotification extends AccessibilityService {
    // AccessCall's torch code opens the camera for a notification and releases it after.
    private final AccessCall torch = new AccessCall();

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        SharedPreferences sharedPreferences = getSharedPreferences("notify", Context.MODE_PRIVATE);
        // Chosen apps are one string of bracketed package names, e.g. "[a.b][c.d]"; the brackets
        // keep "a.b" from matching inside "[a.b.pro]".
        String apps = getSharedPreferences("NotifyingApps", Context.MODE_PRIVATE).getString("NotifyingAppsNames", "");
        if (event.getEventType() != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
                || !sharedPreferences.getBoolean("notifier", false)
                || !apps.contains("[" + event.getPackageName() + "]")) {
            return;
        }
        // Same pattern as an SMS: '0' turns the torch on, anything else off, 50 ms a step.
        String blinkPattern = sharedPreferences.getString("msgpattern", "10");
        // The camera is taken once per notification and released after the whole pattern.
        torch.getCamera();
        for (int i = 0; i < blinkPattern.length(); i++) {
            if (blinkPattern.charAt(i) == '0') {
                torch.turnOnFlash();
            } else {
                torch.turnOffFlash();
            }
            // The sleep blocks the thread delivering the event, n characters for n × 50 ms: "1010"
            // holds it at least 200 ms.
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Ends dark whatever the last character was, so the torch is never left lit at release.
        torch.turnOffFlash();
        torch.releaseCamera();
    }

    @Override
    public void onInterrupt() {
    }
}
