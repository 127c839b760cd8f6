package se.elvivel.android.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Implements ViewBinding with no view fields; it keeps only its root view.
 */
public final class RowCommonGroupsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private RowCommonGroupsBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
