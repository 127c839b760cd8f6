/*
 * Holds typed references to the root LinearLayout and the five TextViews of the
 * delete_hybrid_bottom_dialog layout. A caller either calls inflate, which builds the layout and
 * passes its root to bind, or passes an already inflated root straight to bind. bind finds each
 * view by id and succeeds only when all five are present; otherwise it throws a
 * NullPointerException naming the first id it could not find.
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
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;
import se.elvivel.android.R;

public final class DeleteHybridBottomDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView bodyScrollView;

  @NonNull
  public final TextView muteButton;

  @NonNull
  public final TextView deleteBtn;

  @NonNull
  public final TextView donthaveBox;

  /**
   * Private, so the only way to get an instance is through bind, after every one of the five
   * lookups has returned a non-null view.
   */
  private DeleteHybridBottomDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView title, @NonNull TextView bodyScrollView, @NonNull TextView muteButton, @NonNull TextView deleteBtn, @NonNull TextView donthaveBox) {
    this.rootView = rootView;
    this.title = title;
    this.bodyScrollView = bodyScrollView;
    this.muteButton = muteButton;
    this.deleteBtn = deleteBtn;
    this.donthaveBox = donthaveBox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeleteHybridBottomDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeleteHybridBottomDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent but is told not to attach, so the root receives layout params
    // from that parent and is added by hand below. If attachToParent is true while parent is null,
    // parent.addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.delete_hybrid_bottom_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeleteHybridBottomDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Before each lookup, its id is stored in id. On a break, id therefore holds the first id that
    // was not found, and the later ids are never searched. Example: if title is found but
    // body_scroll_view is not, the block exits with id equal to R.id.body_scroll_view.
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.body_scroll_view;
      TextView bodyScrollView = ViewBindings.findChildViewById(rootView, id);
      if (bodyScrollView == null) {
        break missingId;
      }

      id = R.id.mute_button;
      TextView muteButton = ViewBindings.findChildViewById(rootView, id);
      if (muteButton == null) {
        break missingId;
      }

      id = R.id.delete_btn;
      TextView deleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (deleteBtn == null) {
        break missingId;
      }

      id = R.id.donthave_box;
      TextView donthaveBox = ViewBindings.findChildViewById(rootView, id);
      if (donthaveBox == null) {
        break missingId;
      }

      // The cast runs only after all lookups succeed. A root whose type is not LinearLayout fails
      // here with a ClassCastException, not with the missing-view error below.
      return new DeleteHybridBottomDialogBinding((LinearLayout) rootView, title, bodyScrollView, muteButton, deleteBtn, donthaveBox);
    }
    // getResourceName turns the int id into its full package:type/entry name so the message is
    // readable. An id unknown to these resources makes the call throw Resources.NotFoundException
    // instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
