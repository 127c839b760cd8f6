package se.elvivel.android.ui.camera;

import java.io.File;

/**
 * The screen operations that the presenter and the listeners call. CameraActivity implements them.
 */
public interface CameraViewInterface {
    void takePicture();
    void startVideoRecording(File file);
    void openVideoPreview(File file);
    void finishWithResult(SupertextCamera.CameraCaptureResult result);
    void resetCaptureUi();
    void updateTimer(String text, boolean showBar, boolean blink);
}
