/*
 * Pairs a VideoPreview.View with a video File; both are set once in the constructor and cannot be
 * reassigned.
 */
package se.elvivel.android.ui.camera.videopreview;

import java.io.File;

public class VideoPreviewPresenter {

    public final VideoPreview.View view;
    public final File video;

    public VideoPreviewPresenter(VideoPreview.View view, File video) {
        this.view = view;
        this.video = video;
    }
}
