package se.elvivel.android.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ScrollToBottomButtonBinding implements ViewBinding {
    public final TextView text;

    public ScrollToBottomButtonBinding(@NonNull TextView textView) {
        this.text = textView;
    }
}
