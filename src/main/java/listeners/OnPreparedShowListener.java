package listeners;

import android.media.MediaPlayer;

import se.elvivel.android.ui.camera.videopreview.VideoPreviewActivity;

/**
 * Shows the activity's media controller once the media player is prepared.
 */
public final class OnPreparedShowListener implements MediaPlayer.OnPreparedListener {

    public final VideoPreviewActivity activity;

    public OnPreparedShowListener(VideoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // The controller is shown only after preparation. activity.mediaController must already be
        // set when onPrepared runs.
        activity.mediaController.show();
    }
}
