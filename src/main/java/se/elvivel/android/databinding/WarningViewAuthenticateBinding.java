package se.elvivel.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.elvivel.android.R;

public final class WarningViewAuthenticateBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    public WarningViewAuthenticateBinding(@NonNull RelativeLayout relativeLayout) {
        this.rootView = relativeLayout;
    }

    @NonNull
    public static WarningViewAuthenticateBinding bind(@NonNull View view) {
        // i is set to each ID just before it is looked up, so the exception below names the first
        // child not found.
        int i = R.id.iconImageView;
        if (((ImageView) ViewBindings.findChildViewById(view, R.id.iconImageView)) != null) {
            i = R.id.subTitle;
            if (((TextView) ViewBindings.findChildViewById(view, R.id.subTitle)) != null) {
                i = R.id.title;
                if (((TextView) ViewBindings.findChildViewById(view, R.id.title)) != null) {
                    // The three children are only checked for presence and none is kept. A root
                    // that is not a RelativeLayout throws ClassCastException here.
                    return new WarningViewAuthenticateBinding((RelativeLayout) view);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
