package se.elvivel.android.ui.camera;

import java.io.File;

/**
 * Runs after a long press on the capture button and starts recording a video to a new file.
 */
public final class LongPressRunnable implements Runnable {

    public final CameraPresenter presenter;

    public LongPressRunnable(final CameraPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        // Marked before recording starts, so the next release stops the video rather than taking a
        // picture.
        presenter.isRecording = true;
        File outputFile = presenter.createOutputFile(true);
        presenter.view.startVideoRecording(outputFile);
    }
}
