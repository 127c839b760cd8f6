package se.elvivel.android.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

public final class SettingHeaderSimpleViewBinding implements ViewBinding {
    public final AppCompatTextView text;

    public SettingHeaderSimpleViewBinding(@NonNull AppCompatTextView appCompatTextView) {
        this.text = appCompatTextView;
    }
}
