package se.elvivel.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.elvivel.android.R;

public final class WarningViewWhatToDoBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout constraintLayout;
    @NonNull
    public final AppCompatTextView text;

    public WarningViewWhatToDoBinding(@NonNull ConstraintLayout constraintLayout, @NonNull AppCompatTextView appCompatTextView) {
        this.constraintLayout = constraintLayout;
        this.text = appCompatTextView;
    }

    @NonNull
    public static WarningViewWhatToDoBinding bind(@NonNull View view) {
        // i is set to each ID just before its lookup, so the thrown message names the first absent
        // child. alertImageView must exist but is not stored.
        int i = R.id.alertImageView;
        if (((AppCompatImageView) ViewBindings.findChildViewById(view, R.id.alertImageView)) != null) {
            i = R.id.text;
            AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.text);
            if (appCompatTextView != null) {
                // Only the text view is kept. A root that is not a ConstraintLayout throws
                // ClassCastException here.
                return new WarningViewWhatToDoBinding((ConstraintLayout) view, appCompatTextView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
