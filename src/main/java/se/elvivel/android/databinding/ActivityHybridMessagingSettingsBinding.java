/*
 * Gives typed access to R.layout.activity_hybrid_messaging_settings. inflate builds the layout and
 * passes its root to bind, which finds four child views by ID in order and stores them, with the
 * root cast to ConstraintLayout, in final fields. If any lookup returns null, bind throws
 * NullPointerException naming that ID, so a constructed binding never holds a null view.
 */
package se.elvivel.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;
import se.elvivel.android.R;
import se.elvivel.android.ui.common.CleanToolbar;

public final class ActivityHybridMessagingSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CleanToolbar toolbar;

  @NonNull
  public final RecyclerView messagesList;

  @NonNull
  public final LinearLayout warning;

  @NonNull
  public final TextView emptyText;

  private ActivityHybridMessagingSettingsBinding(@NonNull ConstraintLayout rootView, @NonNull CleanToolbar toolbar, @NonNull RecyclerView messagesList, @NonNull LinearLayout warning, @NonNull TextView emptyText) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.messagesList = messagesList;
    this.warning = warning;
    this.emptyText = emptyText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHybridMessagingSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHybridMessagingSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind always receives the layout's own root; parent, when
    // given, only shapes its layout params, and it must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.activity_hybrid_messaging_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHybridMessagingSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Lookups run toolbar, messages_list, warning, empty_text; if both warning and empty_text
      // are missing, the error names warning, the earlier one.
      id = R.id.toolbar;
      CleanToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.messages_list;
      RecyclerView messagesList = ViewBindings.findChildViewById(rootView, id);
      if (messagesList == null) {
        break missingId;
      }

      id = R.id.warning;
      LinearLayout warning = ViewBindings.findChildViewById(rootView, id);
      if (warning == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      // The root is cast, not looked up; a root other than a ConstraintLayout throws
      // ClassCastException here.
      return new ActivityHybridMessagingSettingsBinding((ConstraintLayout) rootView, toolbar, messagesList, warning, emptyText);
    }
    // id still holds the failed ID; getResourceName makes it readable for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
