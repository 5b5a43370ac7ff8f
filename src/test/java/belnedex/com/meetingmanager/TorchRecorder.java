package belnedex.com.meetingmanager;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

/** Test helper: Robolectric's camera keeps only the last flash mode; this keeps each one set. */
@Implements(Camera.class)
public class TorchRecorder extends ShadowCamera {
    public static final List<String> modes = new ArrayList<>();

    @Implementation
    protected void setParameters(Camera.Parameters params) {
        modes.add(params.getFlashMode());
        super.setParameters(params);
    }
}
