package se.elvivel.android.ui.camera;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Receives the camera library's capture events. A picture's bytes are written to a new file from
 * the presenter, and the activity finishes with that file only when the write and close both
 * succeed. The start of a recording starts the countdown. A finished video is checked for a video
 * track, and it opens the preview only when the presenter still marks a recording. The drag-off
 * and cancel paths in CaptureButtonTouchListener clear that mark first, so their videos are not
 * previewed.
 */
class CameraCaptureListener extends CameraListener {

    public final CameraActivity activity;

    public CameraCaptureListener(CameraActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(final PictureResult result) {
        CameraPresenter presenter = this.activity.getPresenter();
        byte[] bytes = result.getData();

        CameraViewInterface view = presenter.view;

        File outputFile = presenter.createOutputFile(false);

        FileOutputStream output = null;
        boolean written = false;
        try {
            output = new FileOutputStream(outputFile.getPath());
            output.write(bytes);
            written = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != output) {
                try {
                    output.close();
                } catch (IOException e) {
                    // A failure on close counts as an incomplete write, so no result is delivered.
                    written = false;
                    e.printStackTrace();
                }
            }

            // The result is delivered only when the picture was written completely
            if (written) {
                SupertextCamera.CameraCaptureResult result1 = new SupertextCamera.CameraCaptureResult(outputFile, false);
                view.finishWithResult(result1);
            }
        }
        // The flag is cleared even when the write failed, which lets the user take another
        // picture.
        this.activity.takingPicture = false;
    }

    @Override
    public void onVideoRecordingStart() {
        // Starts the RecordingTimer countdown only once the library reports that recording has
        // begun.
        this.activity.getPresenter().setRecordingActive(true);
    }

    @Override
    public void onVideoTaken(final VideoResult result) {
        CameraActivity activity = this.activity;
        CameraPresenter presenter = activity.getPresenter();
        File file = result.getFile();
        // startVideoRecording always passes a file to takeVideo, so a null file means the video
        // was not started through that path.
        if (file == null) {
            throw new RuntimeException("File is only available when takeVideo(File) is used.");
        }

        MediaMetadataRetriever m = new MediaMetadataRetriever();
        String hasVideoStr;
        try {
            m.setDataSource(activity, Uri.fromFile(file));

            hasVideoStr = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
        } finally {
            try {
                m.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The metadata is "yes" when the file has a video track. A null value, for example from an
        // empty file, gives false.
        boolean hasVideo = "yes".equals(hasVideoStr);

        if (presenter.isRecording) {
            // Clears a long press that may still be pending, so it cannot start another recording.
            presenter.handler.removeCallbacks(presenter.longPressRunnable);

            if (hasVideo) {
                presenter.view.openVideoPreview(file);
            }
        }
    }
}
