package se.elvivel.android.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.exoplayer2.ui.PlayerView;

public final class VideoStoryFragmentBinding implements ViewBinding {
    public final PlayerView playerView;

    public VideoStoryFragmentBinding(@NonNull PlayerView playerView) {
        this.playerView = playerView;
    }
}
