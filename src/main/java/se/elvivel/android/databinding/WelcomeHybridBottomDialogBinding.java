package se.elvivel.android.databinding;

import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class WelcomeHybridBottomDialogBinding implements ViewBinding {
    @NonNull
    public final CheckBox checkBox;
    @NonNull
    public final Button button;

    public WelcomeHybridBottomDialogBinding(@NonNull CheckBox checkBox, @NonNull Button button) {
        this.checkBox = checkBox;
        this.button = button;
    }
}
