package se.elvivel.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;
import se.elvivel.android.R;
import se.elvivel.android.ui.common.CleanToolbar;

public final class ActivityUserListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CleanToolbar actionBar;

  @NonNull
  public final LinearLayout addPeople;

  @NonNull
  public final LinearLayout contentNfc;

  @NonNull
  public final RecyclerView userList;

  private ActivityUserListBinding(@NonNull LinearLayout rootView, @NonNull CleanToolbar actionBar, @NonNull LinearLayout addPeople, @NonNull LinearLayout contentNfc, @NonNull RecyclerView userList) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.addPeople = addPeople;
    this.contentNfc = contentNfc;
    this.userList = userList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_user_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.action_bar;
      CleanToolbar actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.add_people;
      LinearLayout addPeople = ViewBindings.findChildViewById(rootView, id);
      if (addPeople == null) {
        break missingId;
      }

      id = R.id.content_nfc;
      LinearLayout contentNfc = ViewBindings.findChildViewById(rootView, id);
      if (contentNfc == null) {
        break missingId;
      }

      id = R.id.user_list;
      RecyclerView userList = ViewBindings.findChildViewById(rootView, id);
      if (userList == null) {
        break missingId;
      }

      return new ActivityUserListBinding((LinearLayout) rootView, actionBar, addPeople, contentNfc, userList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
