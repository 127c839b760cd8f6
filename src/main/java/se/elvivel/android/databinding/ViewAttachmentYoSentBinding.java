package se.elvivel.android.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

public final class ViewAttachmentYoSentBinding implements ViewBinding {
    public final AppCompatImageView image;

    public ViewAttachmentYoSentBinding(@NonNull AppCompatImageView appCompatImageView) {
        this.image = appCompatImageView;
    }
}
