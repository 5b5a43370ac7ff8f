package belnedex.com.meetingmanager;

import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Test helper: Android gives a new PhoneStateListener its first callback on the main looper after
 * listen() has registered it; Robolectric calls it inside listen(), before registering. This keeps
 * Android's order.
 */
@Implements(TelephonyManager.class)
public class DeviceTelephony extends ShadowTelephonyManager {
    @Override
    protected void initListener(final PhoneStateListener listener, final int flags) {
        // The first callback waits on the main looper until a test idles it, as broadcast() in
        // AccessCallTest does.
        new Handler(Looper.getMainLooper()).post(() -> DeviceTelephony.super.initListener(listener, flags));
    }
}
