package se.elvivel.android.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class DialogChooseStickerBinding implements ViewBinding {

  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * A nested binding rather than a view, so the sticker views are reached through its fields.
   */
  @NonNull
  public final InputStickerLayoutBinding stickerLayout;

  public DialogChooseStickerBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull InputStickerLayoutBinding stickerLayout) {
    this.rootLayout = rootLayout;
    this.stickerLayout = stickerLayout;
  }

}
