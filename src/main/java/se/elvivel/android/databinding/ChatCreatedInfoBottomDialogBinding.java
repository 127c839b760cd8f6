/*
 * Gives typed access to R.layout.chat_created_info_bottom_dialog. inflate builds the layout and
 * passes its root to bind, which looks up title_text, secondary_button and primary_button in that
 * order and wraps them, with the root cast to LinearLayout, in final fields. The first lookup that
 * returns null stops bind with a NullPointerException naming that ID, so no binding is built with
 * a missing view.
 */
package se.elvivel.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;
import se.elvivel.android.R;

public final class ChatCreatedInfoBottomDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final AppCompatButton secondaryButton;

  @NonNull
  public final AppCompatButton primaryButton;

  private ChatCreatedInfoBottomDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView titleText, @NonNull AppCompatButton secondaryButton, @NonNull AppCompatButton primaryButton) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.secondaryButton = secondaryButton;
    this.primaryButton = primaryButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatCreatedInfoBottomDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatCreatedInfoBottomDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflater returns the layout root, not parent; when
    // attachToParent is true the root is added afterwards, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.chat_created_info_bottom_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatCreatedInfoBottomDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // secondary_button is looked up before primary_button, so if both are missing the error
      // names secondary_button.
      id = R.id.secondary_button;
      // Both buttons must be AppCompatButton or a subclass in the layout; another class at the ID
      // throws ClassCastException on assignment.
      AppCompatButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.primary_button;
      AppCompatButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      return new ChatCreatedInfoBottomDialogBinding((LinearLayout) rootView, titleText, secondaryButton, primaryButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
