/*
 * Binds the chat_creation_selection_fragment layout to eleven typed fields, from the CleanToolbar
 * through the two Buttons at the bottom. Inflation creates the tree and passes its root to bind.
 * bind looks up each view by id in the same order as the fields are declared, and builds the
 * binding only when none is missing. Because the constructor is private and only bind calls it,
 * every instance has all eleven fields set to non-null views, and its root is the LinearLayout
 * that getRoot returns.
 */
package se.elvivel.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;
import se.elvivel.android.R;
import se.elvivel.android.chipsview.ChipsView;
import se.elvivel.android.ui.common.CleanToolbar;

public final class ChatCreationSelectionFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CleanToolbar toolbar;

  /**
   * backButton is declared as an ImageView rather than a Button, so any ImageView subclass under
   * back_button satisfies bind.
   */
  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ScrollView scrollView;

  /**
   * ChipsView is an app class from se.elvivel.android.chipsview; the view under chips_view must be
   * that class or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ChipsView chipsView;

  @NonNull
  public final SwitchCompat showAddressNumbersSwitch;

  @NonNull
  public final LinearLayout smsInfoHeader;

  /**
   * Typed as plain View, so any widget under contacts_divider satisfies bind.
   */
  @NonNull
  public final View contactsDivider;

  @NonNull
  public final ProgressBar progressContacts;

  /**
   * Resolved from contact_list, which is a different id from contacts_list in the data fragment's
   * binding; each binding looks up only its own layout's ids.
   */
  @NonNull
  public final RecyclerView contactList;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final Button createGroupButton;

  /**
   * Private, so bind is the only caller; it assigns each argument to the field of the same name.
   */
  private ChatCreationSelectionFragmentBinding(@NonNull LinearLayout rootView, @NonNull CleanToolbar toolbar, @NonNull ImageView backButton, @NonNull ScrollView scrollView, @NonNull ChipsView chipsView, @NonNull SwitchCompat showAddressNumbersSwitch, @NonNull LinearLayout smsInfoHeader, @NonNull View contactsDivider, @NonNull ProgressBar progressContacts, @NonNull RecyclerView contactList, @NonNull Button continueButton, @NonNull Button createGroupButton) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.backButton = backButton;
    this.scrollView = scrollView;
    this.chipsView = chipsView;
    this.showAddressNumbersSwitch = showAddressNumbersSwitch;
    this.smsInfoHeader = smsInfoHeader;
    this.contactsDivider = contactsDivider;
    this.progressContacts = progressContacts;
    this.contactList = contactList;
    this.continueButton = continueButton;
    this.createGroupButton = createGroupButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatCreationSelectionFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatCreationSelectionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that the returned view is the layout's own root, and then adds it to
    // parent only when attachToParent is true; a true flag with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.chat_creation_selection_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatCreationSelectionFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup first stores its id, so a null result breaks out of this block with id naming
    // the first missing view, which the lines after the block report.
    missingId: {
      id = R.id.toolbar;
      CleanToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.chips_view;
      ChipsView chipsView = ViewBindings.findChildViewById(rootView, id);
      if (chipsView == null) {
        break missingId;
      }

      // show_address_numbers_switch must hold an androidx SwitchCompat; a framework Switch under
      // this id does not match the declared type and fails with ClassCastException when assigned.
      id = R.id.show_address_numbers_switch;
      SwitchCompat showAddressNumbersSwitch = ViewBindings.findChildViewById(rootView, id);
      if (showAddressNumbersSwitch == null) {
        break missingId;
      }

      id = R.id.sms_info_header;
      LinearLayout smsInfoHeader = ViewBindings.findChildViewById(rootView, id);
      if (smsInfoHeader == null) {
        break missingId;
      }

      id = R.id.contacts_divider;
      View contactsDivider = ViewBindings.findChildViewById(rootView, id);
      if (contactsDivider == null) {
        break missingId;
      }

      id = R.id.progress_contacts;
      ProgressBar progressContacts = ViewBindings.findChildViewById(rootView, id);
      if (progressContacts == null) {
        break missingId;
      }

      id = R.id.contact_list;
      RecyclerView contactList = ViewBindings.findChildViewById(rootView, id);
      if (contactList == null) {
        break missingId;
      }

      id = R.id.continue_button;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.create_group_button;
      Button createGroupButton = ViewBindings.findChildViewById(rootView, id);
      if (createGroupButton == null) {
        break missingId;
      }

      // The arguments follow field order. continueButton and createGroupButton are both Buttons,
      // so swapping them would compile and bind each field to the other view.
      return new ChatCreationSelectionFragmentBinding((LinearLayout) rootView, toolbar, backButton, scrollView, chipsView, showAddressNumbersSwitch, smsInfoHeader, contactsDivider, progressContacts, contactList, continueButton, createGroupButton);
    }
    // For example, if progress_contacts is absent while the seven views before it were found, id
    // is R.id.progress_contacts and the message ends in id/progress_contacts.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
