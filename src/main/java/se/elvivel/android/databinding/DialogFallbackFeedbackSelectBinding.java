/*
 * ViewBinding whose sole state is the root View passed to its private constructor; getRoot returns
 * that same reference, typed as plain View.
 */
package se.elvivel.android.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogFallbackFeedbackSelectBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private DialogFallbackFeedbackSelectBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
