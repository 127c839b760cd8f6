package se.elvivel.android.ui.camera.videopreview;

import java.io.File;
import java.io.Serializable;

/**
 * Contract of the screen that shows a recorded video before it is kept or discarded.
 */
public interface VideoPreview {

    interface View {
        void finishWithResult(VideoPreviewResult result);
    }

    /**
     * Returned under the "result" extra; a discarded file is deleted by the camera screen.
     */
    final class VideoPreviewResult implements Serializable {
        public File file;
        public boolean discarded;
    }
}
