package belnedex.com.meetingmanager;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test helper: Robolectric's camera keeps only the last flash mode; this keeps each one set, and each release of an open camera. */
@Implements(Camera.class)
public class TorchRecorder extends ShadowCamera {
    public static final String RELEASED = "released";
    /**
     * Blinks on other threads append while the test thread counts.
     */
    public static final List<String> modes = new CopyOnWriteArrayList<>();

    @Implementation
    protected void setParameters(Camera.Parameters params) {
        modes.add(params.getFlashMode());
        super.setParameters(params);
    }

    /** Camera.finalize() releases again; only the release of an open camera counts. */
    @Implementation
    protected void release() {
        // Checked before super.release(), which marks the camera released.
        if (!isReleased()) {
            modes.add(RELEASED);
        }
        super.release();
    }

    /** Waits up to ten seconds for the blinks on other threads to have released the camera n times. */
    static void awaitReleases(int n) throws InterruptedException {
        // 1000 × 10 ms gives ten seconds. A timeout returns without error, so callers check the
        // count.
        for (int i = 0; i < 1000 && Collections.frequency(modes, RELEASED) < n; i++) {
            Thread.sleep(10);
        }
    }
}
