package se.elvivel.android.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewPinCodeBinding implements ViewBinding {
    @NonNull
    public final LinearLayout linearLayout;

    public ViewPinCodeBinding(@NonNull LinearLayout linearLayout) {
        this.linearLayout = linearLayout;
    }
}
