package se.elvivel.android.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

/**
 * Holds the dialog's title and its two buttons.
 */
public final class ChatCreatedInfoBottomDialogBinding implements ViewBinding {

  @NonNull
  public final TextView titleText;

  @NonNull
  public final AppCompatButton secondaryButton;

  @NonNull
  public final AppCompatButton primaryButton;

  /**
   * secondaryButton comes before primaryButton. Both share a type, so swapped arguments compile
   * silently.
   */
  public ChatCreatedInfoBottomDialogBinding(@NonNull TextView titleText,
      @NonNull AppCompatButton secondaryButton, @NonNull AppCompatButton primaryButton) {
    this.titleText = titleText;
    this.secondaryButton = secondaryButton;
    this.primaryButton = primaryButton;
  }

}
