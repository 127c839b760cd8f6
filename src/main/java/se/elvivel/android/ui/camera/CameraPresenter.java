package se.elvivel.android.ui.camera;

import android.os.CountDownTimer;
import android.os.Handler;

import java.io.File;

import se.elvivel.android.domain.SupertextTime;

/**
 * Holds the recording state that the camera listeners share, and names the output files.
 */
class CameraPresenter {

    public final CameraViewInterface view;
    public final SupertextCamera.CameraOptions options;
    public final Handler handler = new Handler();
    public boolean isRecording = false;
    public CountDownTimer timer;
    public final LongPressRunnable longPressRunnable = new LongPressRunnable(this);

    public static String formatTime(long millis) {
        // For example, 90000 ms becomes 90 s, which gives "- 01:30". The % 3600 drops whole hours.
        return String.format("- %02d:%02d", millis / 1000L % 3600L / 60L, millis / 1000L % 60L);
    }

    public CameraPresenter(CameraViewInterface view, SupertextCamera.CameraOptions options) {
        if(options == null) {
            throw new RuntimeException("Camera.CameraOptions is null");
        }
        this.options = options;
        this.view = view;
    }

    public final File createOutputFile(boolean isVideo) {
        // The millisecond timestamp gives each capture within a folder a distinct name.
        String dateString = SupertextTime.Companion.now().formatPattern("yyyyMMdd_HHmmss_SSS");
        String fileName = (isVideo ? "VID" : "IMG") +  "_" + dateString + "." + (isVideo ? "mp4" : "jpg");
        return new File(options.getOutputFolder(), fileName);
    }

    public final void setRecordingActive(boolean recordingActive) {
        if (recordingActive) {
            timer.start();
        } else {
            // onFinish runs right after cancel. If recording is still marked, it calls back into
            // this method once, and its finishing flag stops any further calls. The UI is then
            // reset.
            timer.cancel();
            timer.onFinish();
            view.updateTimer(formatTime(options.getVideoMaxLengthSeconds() * 1000), false, false);
            view.resetCaptureUi();
        }
    }
}
