/*
 * Holds typed references to the LinearLayout root of the view_clean_toolbar layout, its
 * MaterialToolbar and two TextViews. inflate builds the layout and gives the root to bind. bind
 * finds the three children by id and throws a NullPointerException naming the first one it cannot
 * find.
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
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;
import se.elvivel.android.R;

public final class ViewCleanToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialToolbar materialToolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView toolbarSubtitle;

  /**
   * Private; bind calls it only once all three views have been found.
   */
  private ViewCleanToolbarBinding(@NonNull LinearLayout rootView, @NonNull MaterialToolbar materialToolbar, @NonNull TextView toolbarTitle, @NonNull TextView toolbarSubtitle) {
    this.rootView = rootView;
    this.materialToolbar = materialToolbar;
    this.toolbarTitle = toolbarTitle;
    this.toolbarSubtitle = toolbarSubtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCleanToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCleanToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from the parent, but attaching is done by hand below. Asking to attach
    // with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.view_clean_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCleanToolbarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Order is material_toolbar, toolbar_title, toolbar_subtitle. A null result exits with id
    // still set to the view being searched. Example: a layout without toolbar_subtitle yields a
    // message naming toolbar_subtitle.
    missingId: {
      id = R.id.material_toolbar;
      MaterialToolbar materialToolbar = ViewBindings.findChildViewById(rootView, id);
      if (materialToolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.toolbar_subtitle;
      TextView toolbarSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSubtitle == null) {
        break missingId;
      }

      // Casts the root to LinearLayout. A different root type throws ClassCastException even
      // though all children were found.
      return new ViewCleanToolbarBinding((LinearLayout) rootView, materialToolbar, toolbarTitle, toolbarSubtitle);
    }
    // The resource name makes the message readable. An id unknown to these resources throws
    // Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
