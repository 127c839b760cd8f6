/*
 * Finishes the video preview with a result that carries the presenter's current video, marking it
 * discarded when the listener was built with accepted 0 and kept for any other value; both
 * branches differ only in that flag.
 */
package listeners;

import android.view.View;

import se.elvivel.android.ui.camera.videopreview.VideoPreview;
import se.elvivel.android.ui.camera.videopreview.VideoPreviewActivity;
import se.elvivel.android.ui.camera.videopreview.VideoPreviewPresenter;

/**
 * Handles the retake (0) and accept (any other value) clicks of the video preview.
 */
public final class VideoPreviewClickListener implements View.OnClickListener {
    /**
     * Chosen once at construction; the same activity can hold one listener per button, each with
     * its own value.
     */
    public final int accepted;
    public final VideoPreviewActivity activity;

    public VideoPreviewClickListener(VideoPreviewActivity activity, int accepted) {
        this.accepted = accepted;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // An accepted value of 0 reports a retake (discarded). Any other value reports
        // acceptance.
        switch (accepted) {
            case 0: {
                VideoPreviewPresenter presenter = activity.getPresenter();
                VideoPreview.VideoPreviewResult result = new VideoPreview.VideoPreviewResult();
                result.discarded = true;
                result.file = presenter.video;
                // The file is set even for a retake, so the result always names the recorded video
                // and the view decides what to do with it.
                presenter.view.finishWithResult(result);
                break;
            }
            default: {
                VideoPreviewPresenter presenter = activity.getPresenter();
                VideoPreview.VideoPreviewResult result = new VideoPreview.VideoPreviewResult();
                result.discarded = false;
                result.file = presenter.video;
                presenter.view.finishWithResult(result);
                break;
            }
        }
    }
}
