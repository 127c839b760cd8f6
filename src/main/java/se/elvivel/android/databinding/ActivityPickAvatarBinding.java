package se.elvivel.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.elvivel.android.R;

public final class ActivityPickAvatarBinding implements ViewBinding {

  @NonNull
  public final RecyclerView avatarList;

  @NonNull
  public final AppCompatTextView titleText;

  public ActivityPickAvatarBinding(@NonNull RecyclerView avatarList,
      @NonNull AppCompatTextView titleText) {
    this.avatarList = avatarList;
    this.titleText = titleText;
  }

  /**
   * Returns only when both children are found. Otherwise it throws a NullPointerException that
   * names the first absent ID.
   */
  @NonNull
  public static ActivityPickAvatarBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one falls through to the error below.
    int id;
    missingId: {
      // id is set before each lookup so that the error message names the view that was not found.
      id = R.id.avatar_list;
      RecyclerView avatarList = ViewBindings.findChildViewById(rootView, id);
      if (avatarList == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws ClassCastException.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.title_text;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ActivityPickAvatarBinding(avatarList, titleText);
    }
    // Resolves the failing ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
