/*
 * Holds typed references to the LinearLayout root of the view_inbox_toolbar layout, its
 * MaterialToolbar, a TextView and a LinearProgressIndicator. inflate builds the layout and passes
 * the root to bind. bind resolves the three children by id, returns a binding only when all are
 * found, and otherwise throws a NullPointerException naming the first missing id.
 */
package se.elvivel.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;
import se.elvivel.android.R;

public final class ViewInboxToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialToolbar materialToolbar;

  @NonNull
  public final TextView offlineWarning;

  @NonNull
  public final LinearProgressIndicator indeterminate;

  /**
   * Private; only bind constructs the binding, after checking that each view is non-null.
   */
  private ViewInboxToolbarBinding(@NonNull LinearLayout rootView, @NonNull MaterialToolbar materialToolbar, @NonNull TextView offlineWarning, @NonNull LinearProgressIndicator indeterminate) {
    this.rootView = rootView;
    this.materialToolbar = materialToolbar;
    this.offlineWarning = offlineWarning;
    this.indeterminate = indeterminate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewInboxToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewInboxToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; attachment follows below when requested. A true
    // flag with a null parent fails at addView with NullPointerException.
    View root = inflater.inflate(R.layout.view_inbox_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewInboxToolbarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups go material_toolbar, offline_warning, indeterminate. id is set before each search,
    // so a break leaves it naming the view that was not found. Example: when offline_warning is
    // absent, the message names it and indeterminate is never searched.
    missingId: {
      id = R.id.material_toolbar;
      MaterialToolbar materialToolbar = ViewBindings.findChildViewById(rootView, id);
      if (materialToolbar == null) {
        break missingId;
      }

      id = R.id.offline_warning;
      TextView offlineWarning = ViewBindings.findChildViewById(rootView, id);
      if (offlineWarning == null) {
        break missingId;
      }

      id = R.id.indeterminate;
      LinearProgressIndicator indeterminate = ViewBindings.findChildViewById(rootView, id);
      if (indeterminate == null) {
        break missingId;
      }

      // Casts the root to LinearLayout. A root of another type throws ClassCastException at this
      // point.
      return new ViewInboxToolbarBinding((LinearLayout) rootView, materialToolbar, offlineWarning, indeterminate);
    }
    // Turns the int id into its resource name for the message. An id that the resources do not
    // know throws Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
