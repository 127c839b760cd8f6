package se.elvivel.android.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class WarningViewOldAppBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout constraintLayout;

    public WarningViewOldAppBinding(@NonNull ConstraintLayout constraintLayout) {
        this.constraintLayout = constraintLayout;
    }
}
