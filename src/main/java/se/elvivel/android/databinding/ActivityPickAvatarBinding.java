/*
 * Binds R.layout.activity_pick_avatar, whose root must be a LinearLayout, to two typed children.
 * inflate creates the tree, and bind looks up title_text then avatar_list, throwing
 * NullPointerException with the resource name of the first one missing. The stored references are
 * final, so the binding always returns the views of the tree it was built from.
 */
package se.elvivel.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;
import se.elvivel.android.R;

public final class ActivityPickAvatarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final RecyclerView avatarList;

  private ActivityPickAvatarBinding(@NonNull LinearLayout rootView, @NonNull TextView titleText, @NonNull RecyclerView avatarList) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.avatarList = avatarList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPickAvatarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPickAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the return value as the layout root, which bind needs;
    // attaching is then done by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_pick_avatar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPickAvatarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // If both IDs are absent, title_text is reported, since it is looked up first.
      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.avatar_list;
      RecyclerView avatarList = ViewBindings.findChildViewById(rootView, id);
      if (avatarList == null) {
        break missingId;
      }

      // A root of any other class makes this cast throw ClassCastException instead of
      // NullPointerException.
      return new ActivityPickAvatarBinding((LinearLayout) rootView, titleText, avatarList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
