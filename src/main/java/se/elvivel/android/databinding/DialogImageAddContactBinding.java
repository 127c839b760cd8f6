/*
 * Holds typed references to the root LinearLayout of the dialog_image_add_contact layout, its two
 * TextInputEditText fields, a CheckBox and a MaterialButton. inflate builds the layout and passes
 * the root to bind. bind finds each child by id in a fixed order and builds the binding only when
 * all four are found; otherwise it throws a NullPointerException naming the first missing id.
 */
package se.elvivel.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;
import se.elvivel.android.R;

public final class DialogImageAddContactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText phoneInput;

  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final MaterialButton confirmButton;

  /**
   * Reachable only from bind, so every field is filled with a view that was actually found under
   * the root.
   */
  private DialogImageAddContactBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText phoneInput, @NonNull TextInputEditText nameInput, @NonNull CheckBox checkBox, @NonNull MaterialButton confirmButton) {
    this.rootView = rootView;
    this.phoneInput = phoneInput;
    this.nameInput = nameInput;
    this.checkBox = checkBox;
    this.confirmButton = confirmButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogImageAddContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogImageAddContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to work out layout params; attaching happens afterwards, and only
    // when asked. Passing true with a null parent fails at parent.addView with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.dialog_image_add_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogImageAddContactBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in field order: phone_input, name_input, check_box, confirm_button. Each assigns
    // id first, so when a search returns null the block exits with id naming that view. Example: a
    // layout lacking check_box leaves id as R.id.check_box, and confirm_button is never looked up.
    missingId: {
      id = R.id.phone_input;
      TextInputEditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.name_input;
      TextInputEditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.check_box;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      MaterialButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout. Any other root type throws ClassCastException here, even
      // though every child was found.
      return new DialogImageAddContactBinding((LinearLayout) rootView, phoneInput, nameInput, checkBox, confirmButton);
    }
    // Converts the numeric id to its resource name for the exception text. This throws
    // Resources.NotFoundException if the id is not known to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
