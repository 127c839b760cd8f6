/*
 * Binds the chat_creation_data_fragment layout to ten typed view fields. Either inflate overload
 * creates the tree and passes its root to bind. bind resolves the views one id at a time, from
 * toolbar through fab, and calls the private constructor only after all of them are found. The
 * root must be a LinearLayout, and each id must map to a view of its field's declared class, which
 * includes the Material TextInputLayout, TextInputEditText and FloatingActionButton and the app's
 * CleanToolbar, PreferenceToggle and PreferenceLink. A missing id or a mismatched class ends in an
 * exception from bind.
 */
package se.elvivel.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;
import se.elvivel.android.R;
import se.elvivel.android.ui.common.CleanToolbar;
import se.elvivel.android.ui.common.preference.PreferenceLink;
import se.elvivel.android.ui.common.preference.PreferenceToggle;

public final class ChatCreationDataFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CleanToolbar toolbar;

  @NonNull
  public final ImageView avatarView;

  /**
   * groupNameLayout and groupNameEditText are looked up by separate ids, so the edit text is held
   * directly rather than reached through the layout.
   */
  @NonNull
  public final TextInputLayout groupNameLayout;

  @NonNull
  public final TextInputEditText groupNameEditText;

  /**
   * groupDescription is declared as a plain EditText, so any EditText subclass under this id
   * satisfies bind, including a TextInputEditText.
   */
  @NonNull
  public final EditText groupDescription;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final PreferenceToggle blocked;

  @NonNull
  public final PreferenceLink preferenceLink;

  @NonNull
  public final RecyclerView contactsList;

  @NonNull
  public final FloatingActionButton fab;

  private ChatCreationDataFragmentBinding(@NonNull LinearLayout rootView, @NonNull CleanToolbar toolbar, @NonNull ImageView avatarView, @NonNull TextInputLayout groupNameLayout, @NonNull TextInputEditText groupNameEditText, @NonNull EditText groupDescription, @NonNull TextView infoText, @NonNull PreferenceToggle blocked, @NonNull PreferenceLink preferenceLink, @NonNull RecyclerView contactsList, @NonNull FloatingActionButton fab) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.avatarView = avatarView;
    this.groupNameLayout = groupNameLayout;
    this.groupNameEditText = groupNameEditText;
    this.groupDescription = groupDescription;
    this.infoText = infoText;
    this.blocked = blocked;
    this.preferenceLink = preferenceLink;
    this.contactsList = contactsList;
    this.fab = fab;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatCreationDataFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatCreationDataFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and added only when attachToParent is true, so the binding's
    // root is always the layout's own LinearLayout and never parent. A true flag with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.chat_creation_data_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatCreationDataFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A lookup that returns null breaks out of this block with id still set to that view's id, and
    // the code after the block turns that id into a resource name for the exception message.
    missingId: {
      id = R.id.toolbar;
      CleanToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.avatar_view;
      ImageView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.group_name_layout;
      TextInputLayout groupNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (groupNameLayout == null) {
        break missingId;
      }

      id = R.id.group_name_edit_text;
      TextInputEditText groupNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (groupNameEditText == null) {
        break missingId;
      }

      id = R.id.group_description;
      EditText groupDescription = ViewBindings.findChildViewById(rootView, id);
      if (groupDescription == null) {
        break missingId;
      }

      id = R.id.info_text;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      // PreferenceToggle is an app class; the view under the blocked id must be that class or a
      // subclass, or the assignment throws ClassCastException.
      id = R.id.blocked;
      PreferenceToggle blocked = ViewBindings.findChildViewById(rootView, id);
      if (blocked == null) {
        break missingId;
      }

      id = R.id.preference_link;
      PreferenceLink preferenceLink = ViewBindings.findChildViewById(rootView, id);
      if (preferenceLink == null) {
        break missingId;
      }

      id = R.id.contacts_list;
      RecyclerView contactsList = ViewBindings.findChildViewById(rootView, id);
      if (contactsList == null) {
        break missingId;
      }

      // fab is the last lookup, so a layout that lacks only fab fails here, after the nine earlier
      // views have been found.
      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout only at this point, so a wrong root type shows up as
      // ClassCastException after all id checks have passed.
      return new ChatCreationDataFragmentBinding((LinearLayout) rootView, toolbar, avatarView, groupNameLayout, groupNameEditText, groupDescription, infoText, blocked, preferenceLink, contactsList, fab);
    }
    // For example, a missing group_description leaves id equal to R.id.group_description, and the
    // message ends with that name in package:id/group_description form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
