/*
 * Runs the AccessCall receiver and BackgroundServices under Robolectric, sending the same
 * broadcasts a phone would and checking through TorchRecorder's static log of torch modes what the
 * torch did. A call is simulated by first setting the state on the shadow TelephonyManager, whose
 * listener timing DeviceTelephony adjusts, and then broadcasting the phone-state change. An SMS is
 * simulated with an SMS_RECEIVED broadcast. TorchRecorder.modes outlives each test, so setUp
 * clears it first. Further cases cover smssend, the validation/avoidloop pair, and how
 * BackgroundServices starts and stops AccessCall.
 */
package belnedex.com.meetingmanager;

import static belnedex.com.meetingmanager.NotifierScreenTest.OFF;
import static belnedex.com.meetingmanager.NotifierScreenTest.ON;
import static belnedex.com.meetingmanager.TorchRecorder.RELEASED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import belnedex.com.meetingmanager.BackgroundServices.AccessCall;
import belnedex.com.meetingmanager.BackgroundServices.BackgroundServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The AccessCall receiver, as the manifest registers it, and BackgroundServices. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TorchRecorder.class, DeviceTelephony.class})
public class AccessCallTest {
    static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    Application app;
    SharedPreferences notify;
    // Shadow of the real TelephonyManager, so callState can set the state that receivers read back
    // while handling the broadcast.
    ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        TorchRecorder.modes.clear();
        app = RuntimeEnvironment.getApplication();
        notify = app.getSharedPreferences("notify", 0);
        telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    }

    // Each broadcast carries a "format" extra of "3gpp". Idling the main looper delivers the
    // broadcast before this returns, so a receiver's synchronous work has finished by the time the
    // caller asserts.
    void broadcast(String action) {
        app.sendBroadcast(new Intent(action).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The call state changes, then the broadcast of it comes, as on a phone. */
    void callState(int state) {
        // Only a ringing state carries an incoming number ("123"); every other state passes null.
        telephony.setCallState(state, state == TelephonyManager.CALL_STATE_RINGING ? "123" : null);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    }

    @Test
    public void ringingCallBlinksTheCallPatternOffTheMainThreadEachTimeWithCallOn() throws Exception {
        // The expected log is 11 ON/OFF pairs and then one release, 23 entries in all. At a delay
        // of 50 ms the run takes about 1.1 s.
        notify.edit().putBoolean("call", true).putInt("delay", 50).commit();
        List<String> blinks = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            blinks.addAll(Arrays.asList(ON, OFF));
        }
        blinks.add(RELEASED);
        callState(TelephonyManager.CALL_STATE_RINGING);
        // callState has already idled the looper, so seeing fewer than 22 modes here shows that
        // blinking continues on another thread and did not block the broadcast.
        assertTrue(TorchRecorder.modes.size() < 22);
        TorchRecorder.awaitReleases(1);
        assertEquals(blinks, TorchRecorder.modes);
        assertTrue(ShadowToast.showedToast("Ringing"));

        // An idle state between the two rings. The second ring must produce the whole sequence
        // again, so each ring blinks once.
        callState(TelephonyManager.CALL_STATE_IDLE);
        TorchRecorder.modes.clear();
        callState(TelephonyManager.CALL_STATE_RINGING);
        TorchRecorder.awaitReleases(1);
        assertEquals(blinks, TorchRecorder.modes);
    }

    @Test
    public void answeringTheCallStopsTheRingingBlink() throws Exception {
        notify.edit().putBoolean("call", true).putInt("delay", 50).commit();
        callState(TelephonyManager.CALL_STATE_RINGING);
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        // The wait is 23 × 50 = 1150 ms plus 500 ms of margin, which is longer than a complete
        // ringing run. Fewer than 11 ONs therefore means going off-hook cut the blinking short.
        Thread.sleep(23 * 50 + 500);
        assertTrue(Collections.frequency(TorchRecorder.modes, ON) < 11);
    }

    @Test
    public void ringingCallWithCallOffDoesNothing() {
        // No "call" flag is stored, so the receiver reads it as off.
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(Collections.emptyList(), TorchRecorder.modes);
        assertFalse(ShadowToast.showedToast("Ringing"));
    }

    @Test
    public void smsBlinksTheSavedMessagePatternOnceWithMsgOn() {
        notify.edit().putBoolean("msg", true).putString("msgpattern", "1010").commit();
        long started = System.nanoTime();
        broadcast(SMS_RECEIVED);
        // The pattern "1010" is 4 steps of 50 ms, which is at least 200,000,000 ns. So the SMS
        // blink runs synchronously inside the broadcast, unlike the call blink.
        assertTrue(System.nanoTime() - started >= 4 * 50_000_000L);
        assertEquals(Arrays.asList(ON, OFF, ON, OFF, RELEASED), TorchRecorder.modes);
        TorchRecorder.modes.clear();
        // The state is set without a broadcast, and the call flag is off. The torch must stay
        // untouched.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        assertEquals(Collections.emptyList(), TorchRecorder.modes);
    }

    @Test
    public void noSmsBlinkWithMsgOffOrForAPhoneStateBroadcast() {
        // The first broadcast comes while "msg" is still unset. The second comes with "msg" on but
        // is a phone-state broadcast, so neither may blink.
        broadcast(SMS_RECEIVED);
        notify.edit().putBoolean("msg", true).commit();
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        assertEquals(Collections.emptyList(), TorchRecorder.modes);
    }

    @Test
    public void smssendSendsTheTextToTheNumber() {
        new AccessCall().smssend("5551234", "In a meeting");
        // Robolectric's SmsManager shadow records the parameters of the last text sent instead of
        // sending it.
        assertEquals("5551234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("In a meeting", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void validationRejectsOnlyTheNumberAvoidloopStored() {
        AccessCall receiver = new AccessCall();
        // A number is valid until avoidloop stores it. After that only that exact number is
        // rejected, and "456" still passes.
        assertTrue(receiver.validation(app, "123"));
        receiver.avoidloop(app, "123");
        assertFalse(receiver.validation(app, "123"));
        assertTrue(receiver.validation(app, "456"));
    }

    @Test
    public void backgroundServicesStartsAndStopsAccessCall() {
        // create() followed by startCommand() runs the service the way the system would when it is
        // started.
        ServiceController<BackgroundServices> controller = Robolectric.buildService(BackgroundServices.class).create().startCommand(0, 1);
        assertTrue(ShadowToast.showedToast("start") && ShadowToast.showedToast("background service is running"));
        assertEquals(AccessCall.class.getName(), shadowOf(controller.get()).getNextStartedService().getComponent().getClassName());
        assertNull(controller.get().onBind(new Intent()));
        // Destroying the service must stop AccessCall and finish with the "blocked" toast.
        controller.destroy();
        assertEquals(AccessCall.class.getName(), shadowOf(controller.get()).getNextStoppedService().getComponent().getClassName());
        assertEquals("access call service is blocked", ShadowToast.getTextOfLatestToast());
    }
}
