/*
 * Holds typed references to the ConstraintLayout root of the dialog_image_add_contact_name_only
 * layout and to its TextInputEditText, CheckBox and MaterialButton. inflate creates the layout and
 * hands the root to bind. bind looks the three children up by id and throws a NullPointerException
 * naming the first one it cannot find.
 */
package se.elvivel.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;
import se.elvivel.android.R;

public final class DialogImageAddContactNameOnlyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final MaterialButton button;

  /**
   * Private; bind is the only caller, and it calls this only after all three lookups have
   * succeeded.
   */
  private DialogImageAddContactNameOnlyBinding(@NonNull ConstraintLayout rootView, @NonNull TextInputEditText nameInput, @NonNull CheckBox checkBox, @NonNull MaterialButton button) {
    this.rootView = rootView;
    this.nameInput = nameInput;
    this.checkBox = checkBox;
    this.button = button;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogImageAddContactNameOnlyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogImageAddContactNameOnlyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; the parent only supplies layout params. attachToParent
    // then decides whether the root is added, and a null parent with true throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.dialog_image_add_contact_name_only, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogImageAddContactNameOnlyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Order is name_input, check_box, button. id always holds the id being searched, so a break
    // leaves it pointing at the missing view. Example: if name_input exists but check_box does
    // not, the message names check_box and button is skipped.
    missingId: {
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

      id = R.id.button;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // This root is cast to ConstraintLayout, unlike the LinearLayout roots of the other dialog
      // bindings. A root of another type throws ClassCastException.
      return new DialogImageAddContactNameOnlyBinding((ConstraintLayout) rootView, nameInput, checkBox, button);
    }
    // The resource name replaces the bare int in the message. An id unknown to these resources
    // makes the lookup itself throw.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
