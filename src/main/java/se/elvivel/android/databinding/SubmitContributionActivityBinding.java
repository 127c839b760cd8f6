package se.elvivel.android.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import se.elvivel.android.ui.common.CleanToolbar;

public final class SubmitContributionActivityBinding implements ViewBinding {
    public final CleanToolbar toolbar;

    public SubmitContributionActivityBinding(@NonNull CleanToolbar cleanToolbar) {
        this.toolbar = cleanToolbar;
    }
}
