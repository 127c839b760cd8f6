package se.elvivel.android.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import se.elvivel.android.ui.common.CleanToolbar;

/**
 * Holds the four views of the hybrid messaging settings screen.
 */
public final class ActivityHybridMessagingSettingsBinding implements ViewBinding {

  @NonNull
  public final RecyclerView messagesList;

  @NonNull
  public final CleanToolbar toolbar;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView emptyText;

  public ActivityHybridMessagingSettingsBinding(@NonNull RecyclerView messagesList,
      @NonNull CleanToolbar toolbar, @NonNull ConstraintLayout rootLayout,
      @NonNull TextView emptyText) {
    this.messagesList = messagesList;
    this.toolbar = toolbar;
    this.rootLayout = rootLayout;
    this.emptyText = emptyText;
  }

}
