package se.elvivel.android.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Exposes the layout's single button as its only field.
 */
public final class ActivityViewLocationBinding implements ViewBinding {

  @NonNull
  public final AppCompatButton button;

  public ActivityViewLocationBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull AppCompatButton button) {
    this.button = button;
  }

}
