package se.elvivel.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;
import se.elvivel.android.R;
import se.elvivel.android.ui.common.CleanToolbar;
import se.elvivel.android.ui.common.image.SupertextAvatarView;

public final class ActivityEasyjoinBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CleanToolbar toolbar;

  @NonNull
  public final SupertextAvatarView avatar;

  @NonNull
  public final Button btnRequestLink;

  @NonNull
  public final LinearLayout containerLinkActions;

  @NonNull
  public final Button button;

  @NonNull
  public final Button button2;

  @NonNull
  public final ProgressBar loadingProgressBar;

  private ActivityEasyjoinBinding(@NonNull LinearLayout rootView, @NonNull CleanToolbar toolbar, @NonNull SupertextAvatarView avatar, @NonNull Button btnRequestLink, @NonNull LinearLayout containerLinkActions, @NonNull Button button, @NonNull Button button2, @NonNull ProgressBar loadingProgressBar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.avatar = avatar;
    this.btnRequestLink = btnRequestLink;
    this.containerLinkActions = containerLinkActions;
    this.button = button;
    this.button2 = button2;
    this.loadingProgressBar = loadingProgressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEasyjoinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEasyjoinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_easyjoin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEasyjoinBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.toolbar;
      CleanToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.avatar;
      SupertextAvatarView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.btn_request_link;
      Button btnRequestLink = ViewBindings.findChildViewById(rootView, id);
      if (btnRequestLink == null) {
        break missingId;
      }

      id = R.id.container_link_actions;
      LinearLayout containerLinkActions = ViewBindings.findChildViewById(rootView, id);
      if (containerLinkActions == null) {
        break missingId;
      }

      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.button2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.loading_progress_bar;
      ProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      return new ActivityEasyjoinBinding((LinearLayout) rootView, toolbar, avatar, btnRequestLink, containerLinkActions, button, button2, loadingProgressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
