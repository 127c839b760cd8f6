package se.elvivel.android.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

public final class ViewVoteButtonBinding implements ViewBinding {
    public final MaterialButton button;

    public ViewVoteButtonBinding(@NonNull MaterialButton materialButton) {
        this.button = materialButton;
    }
}
