/*
 * Holds typed references to the LinearLayout root of the row_bottom_dialog layout, two ImageViews
 * and two TextViews. inflate creates the layout and hands the root to bind. bind looks up all four
 * children by id and throws a NullPointerException naming the first missing one. The binding then
 * stays fixed to those view objects.
 */
package se.elvivel.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public final class RowBottomDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtDescription;

  @NonNull
  public final ImageView imgChecked;

  /**
   * Private; instances come only from bind, once all four views are known to be non-null.
   */
  private RowBottomDialogBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgIcon, @NonNull TextView txtTitle, @NonNull TextView txtDescription, @NonNull ImageView imgChecked) {
    this.rootView = rootView;
    this.imgIcon = imgIcon;
    this.txtTitle = txtTitle;
    this.txtDescription = txtDescription;
    this.imgChecked = imgChecked;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowBottomDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowBottomDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but the root is not attached during inflation. With
    // attachToParent true, a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.row_bottom_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowBottomDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups go img_icon, txt_title, txt_description, img_checked, and each stores its id first.
    // A missing view ends the block with id set to it. Example: without txt_description, the
    // exception names txt_description and img_checked is not searched.
    missingId: {
      id = R.id.img_icon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txt_description;
      TextView txtDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtDescription == null) {
        break missingId;
      }

      id = R.id.img_checked;
      ImageView imgChecked = ViewBindings.findChildViewById(rootView, id);
      if (imgChecked == null) {
        break missingId;
      }

      // The cast to LinearLayout happens last. A root of another type throws ClassCastException
      // rather than the missing-view error.
      return new RowBottomDialogBinding((LinearLayout) rootView, imgIcon, txtTitle, txtDescription, imgChecked);
    }
    // Converts the numeric id into its resource name for the message. An id the resources do not
    // know throws Resources.NotFoundException here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
