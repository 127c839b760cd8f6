/*
 * Holds typed references to the views of the activity_user_profile layout so callers can reach
 * them without repeated id lookups. Both inflate overloads build the view tree and pass its root
 * to bind. bind looks up each of the 39 child views by id in a fixed order and calls the private
 * constructor only after all of them are found. Because bind is the only path to an instance,
 * every public field can be marked @NonNull. A layout that lacks one of these ids, or whose root
 * is not a LinearLayout, makes bind throw instead of returning a partial binding.
 */
package se.elvivel.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import se.elvivel.android.ui.common.CleanToolbar;
import se.elvivel.android.ui.common.userprofile.UserProfileHeaderView;
import se.elvivel.android.ui.common.userprofile.UserProfileRowView;

public final class ActivityUserProfileBinding implements ViewBinding {
  /**
   * The view passed to bind, kept private and exposed only through getRoot; it is typed
   * LinearLayout because bind casts the root to that class before calling the constructor.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public field below is final and is set once in the constructor from a lookup that bind
   * has already checked for null, so callers can dereference them without null checks for the life
   * of this object.
   */
  @NonNull
  public final CleanToolbar toolbar;

  @NonNull
  public final LinearLayout pageHeader;

  @NonNull
  public final ImageView profileImage;

  @NonNull
  public final TextView initialsTextView;

  /**
   * Declared as the app's UserProfileHeaderView rather than a plain View, so the view under this
   * id in the layout must be that class or a subclass, or the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final UserProfileHeaderView header;

  @NonNull
  public final TextView userProfileUsernameAndSupertextInfo;

  @NonNull
  public final TextView longText;

  @NonNull
  public final TextView chatPin;

  @NonNull
  public final LinearLayout pinnedMessage;

  @NonNull
  public final LinearLayout warningsContainer;

  @NonNull
  public final LinearLayout warningUserStatusContainer;

  @NonNull
  public final LinearLayout pendingUserExpired;

  @NonNull
  public final LinearLayout unauthenticatedMessage;

  @NonNull
  public final LinearLayout actionsContainer;

  /**
   * The nine button fields are typed as plain View, so any view class under these ids satisfies
   * bind; code that needs a Button or another subtype must cast them itself.
   */
  @NonNull
  public final View buttonOne;

  @NonNull
  public final View buttonTwo;

  @NonNull
  public final View buttonThree;

  @NonNull
  public final View buttonFour;

  @NonNull
  public final View buttonFive;

  @NonNull
  public final View buttonSix;

  @NonNull
  public final View buttonSeven;

  @NonNull
  public final View buttonEight;

  @NonNull
  public final View buttonNine;

  /**
   * chatItem through notificationsItem share the UserProfileRowView type, and each one is resolved
   * by its own id in bind, so the layout must give every row a view of that class or a subclass.
   */
  @NonNull
  public final UserProfileRowView chatItem;

  @NonNull
  public final UserProfileRowView callItem;

  @NonNull
  public final UserProfileRowView newGroupItem;

  @NonNull
  public final UserProfileRowView newBroadcastItem;

  @NonNull
  public final UserProfileRowView storiesItem;

  @NonNull
  public final UserProfileRowView addInPhonebook;

  @NonNull
  public final UserProfileRowView shareAiPersona;

  @NonNull
  public final UserProfileRowView adminItem;

  @NonNull
  public final CheckBox adminCheckBox;

  @NonNull
  public final UserProfileRowView notificationsItem;

  /**
   * SwitchCompat comes from androidx.appcompat, so the layout must use that widget or a subclass
   * for this id; a framework Switch is not a SwitchCompat and would fail the assignment in bind
   * with ClassCastException.
   */
  @NonNull
  public final SwitchCompat notificationsToggleView;

  @NonNull
  public final FrameLayout mediaCarouselContainer;

  @NonNull
  public final View separator;

  @NonNull
  public final TextView titleGroupsInCommon;

  /**
   * The field name keeps the spelling of the layout id common_groups_recycle_view; renaming the
   * field alone does not change the id that bind looks up.
   */
  @NonNull
  public final RecyclerView commonGroupsRecycleView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Private, so bind is the only way to build a binding; it stores each argument as given, and its
   * parameter order is the order that bind's final return statement must follow.
   */
  private ActivityUserProfileBinding(@NonNull LinearLayout rootView, @NonNull CleanToolbar toolbar, @NonNull LinearLayout pageHeader, @NonNull ImageView profileImage, @NonNull TextView initialsTextView, @NonNull UserProfileHeaderView header, @NonNull TextView userProfileUsernameAndSupertextInfo, @NonNull TextView longText, @NonNull TextView chatPin, @NonNull LinearLayout pinnedMessage, @NonNull LinearLayout warningsContainer, @NonNull LinearLayout warningUserStatusContainer, @NonNull LinearLayout pendingUserExpired, @NonNull LinearLayout unauthenticatedMessage, @NonNull LinearLayout actionsContainer, @NonNull View buttonOne, @NonNull View buttonTwo, @NonNull View buttonThree, @NonNull View buttonFour, @NonNull View buttonFive, @NonNull View buttonSix, @NonNull View buttonSeven, @NonNull View buttonEight, @NonNull View buttonNine, @NonNull UserProfileRowView chatItem, @NonNull UserProfileRowView callItem, @NonNull UserProfileRowView newGroupItem, @NonNull UserProfileRowView newBroadcastItem, @NonNull UserProfileRowView storiesItem, @NonNull UserProfileRowView addInPhonebook, @NonNull UserProfileRowView shareAiPersona, @NonNull UserProfileRowView adminItem, @NonNull CheckBox adminCheckBox, @NonNull UserProfileRowView notificationsItem, @NonNull SwitchCompat notificationsToggleView, @NonNull FrameLayout mediaCarouselContainer, @NonNull View separator, @NonNull TextView titleGroupsInCommon, @NonNull RecyclerView commonGroupsRecycleView, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.pageHeader = pageHeader;
    this.profileImage = profileImage;
    this.initialsTextView = initialsTextView;
    this.header = header;
    this.userProfileUsernameAndSupertextInfo = userProfileUsernameAndSupertextInfo;
    this.longText = longText;
    this.chatPin = chatPin;
    this.pinnedMessage = pinnedMessage;
    this.warningsContainer = warningsContainer;
    this.warningUserStatusContainer = warningUserStatusContainer;
    this.pendingUserExpired = pendingUserExpired;
    this.unauthenticatedMessage = unauthenticatedMessage;
    this.actionsContainer = actionsContainer;
    this.buttonOne = buttonOne;
    this.buttonTwo = buttonTwo;
    this.buttonThree = buttonThree;
    this.buttonFour = buttonFour;
    this.buttonFive = buttonFive;
    this.buttonSix = buttonSix;
    this.buttonSeven = buttonSeven;
    this.buttonEight = buttonEight;
    this.buttonNine = buttonNine;
    this.chatItem = chatItem;
    this.callItem = callItem;
    this.newGroupItem = newGroupItem;
    this.newBroadcastItem = newBroadcastItem;
    this.storiesItem = storiesItem;
    this.addInPhonebook = addInPhonebook;
    this.shareAiPersona = shareAiPersona;
    this.adminItem = adminItem;
    this.adminCheckBox = adminCheckBox;
    this.notificationsItem = notificationsItem;
    this.notificationsToggleView = notificationsToggleView;
    this.mediaCarouselContainer = mediaCarouselContainer;
    this.separator = separator;
    this.titleGroupsInCommon = titleGroupsInCommon;
    this.commonGroupsRecycleView = commonGroupsRecycleView;
    this.recyclerView = recyclerView;
  }

  /**
   * Returns the same LinearLayout that bind received, narrowing the ViewBinding return type so
   * callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root gets no layout params derived from a parent and
   * stays detached until the caller attaches it.
   */
  @NonNull
  public static ActivityUserProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Lets a caller supply a parent for layout params and choose whether the new root is added to it
   * right away.
   */
  @NonNull
  public static ActivityUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that inflate returns the layout's own root rather than
    // parent; parent still supplies the LayoutParams type the root is given.
    View root = inflater.inflate(R.layout.activity_user_profile, parent, false);
    // A true flag with a null parent throws NullPointerException at addView, so the @Nullable
    // parent is only valid together with false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves the child views in a fixed order and keeps the id being looked up in the local id, so
   * that when a lookup returns null the labelled block is left with id still naming that view. It
   * also works on a tree inflated elsewhere, as long as the tree has a LinearLayout root and all
   * 39 ids below it.
   */
  @NonNull
  public static ActivityUserProfileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A break out of this labelled block skips the constructor and falls through to the exception;
    // the only normal exit is the return at the block's end.
    missingId: {
      // Setting id before every lookup is what makes the error report name the right view: after a
      // break, id holds the first id whose lookup failed.
      id = R.id.toolbar;
      // findChildViewById is generic in its return type, so this assignment casts the result to
      // CleanToolbar; a view of another class under this id throws ClassCastException here instead
      // of reaching the missing-id message.
      CleanToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.page_header;
      LinearLayout pageHeader = ViewBindings.findChildViewById(rootView, id);
      if (pageHeader == null) {
        break missingId;
      }

      id = R.id.profile_image;
      ImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.initials_text_view;
      TextView initialsTextView = ViewBindings.findChildViewById(rootView, id);
      if (initialsTextView == null) {
        break missingId;
      }

      id = R.id.header;
      UserProfileHeaderView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.user_profile_username_and_supertext_info;
      TextView userProfileUsernameAndSupertextInfo = ViewBindings.findChildViewById(rootView, id);
      if (userProfileUsernameAndSupertextInfo == null) {
        break missingId;
      }

      id = R.id.long_text;
      TextView longText = ViewBindings.findChildViewById(rootView, id);
      if (longText == null) {
        break missingId;
      }

      id = R.id.chat_pin;
      TextView chatPin = ViewBindings.findChildViewById(rootView, id);
      if (chatPin == null) {
        break missingId;
      }

      id = R.id.pinned_message;
      LinearLayout pinnedMessage = ViewBindings.findChildViewById(rootView, id);
      if (pinnedMessage == null) {
        break missingId;
      }

      id = R.id.warnings_container;
      LinearLayout warningsContainer = ViewBindings.findChildViewById(rootView, id);
      if (warningsContainer == null) {
        break missingId;
      }

      id = R.id.warning_user_status_container;
      LinearLayout warningUserStatusContainer = ViewBindings.findChildViewById(rootView, id);
      if (warningUserStatusContainer == null) {
        break missingId;
      }

      id = R.id.pending_user_expired;
      LinearLayout pendingUserExpired = ViewBindings.findChildViewById(rootView, id);
      if (pendingUserExpired == null) {
        break missingId;
      }

      id = R.id.unauthenticated_message;
      LinearLayout unauthenticatedMessage = ViewBindings.findChildViewById(rootView, id);
      if (unauthenticatedMessage == null) {
        break missingId;
      }

      id = R.id.actions_container;
      LinearLayout actionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionsContainer == null) {
        break missingId;
      }

      id = R.id.button_one;
      View buttonOne = ViewBindings.findChildViewById(rootView, id);
      if (buttonOne == null) {
        break missingId;
      }

      id = R.id.button_two;
      View buttonTwo = ViewBindings.findChildViewById(rootView, id);
      if (buttonTwo == null) {
        break missingId;
      }

      id = R.id.button_three;
      View buttonThree = ViewBindings.findChildViewById(rootView, id);
      if (buttonThree == null) {
        break missingId;
      }

      id = R.id.button_four;
      View buttonFour = ViewBindings.findChildViewById(rootView, id);
      if (buttonFour == null) {
        break missingId;
      }

      id = R.id.button_five;
      View buttonFive = ViewBindings.findChildViewById(rootView, id);
      if (buttonFive == null) {
        break missingId;
      }

      id = R.id.button_six;
      View buttonSix = ViewBindings.findChildViewById(rootView, id);
      if (buttonSix == null) {
        break missingId;
      }

      id = R.id.button_seven;
      View buttonSeven = ViewBindings.findChildViewById(rootView, id);
      if (buttonSeven == null) {
        break missingId;
      }

      id = R.id.button_eight;
      View buttonEight = ViewBindings.findChildViewById(rootView, id);
      if (buttonEight == null) {
        break missingId;
      }

      id = R.id.button_nine;
      View buttonNine = ViewBindings.findChildViewById(rootView, id);
      if (buttonNine == null) {
        break missingId;
      }

      id = R.id.chat_item;
      UserProfileRowView chatItem = ViewBindings.findChildViewById(rootView, id);
      if (chatItem == null) {
        break missingId;
      }

      id = R.id.call_item;
      UserProfileRowView callItem = ViewBindings.findChildViewById(rootView, id);
      if (callItem == null) {
        break missingId;
      }

      id = R.id.new_group_item;
      UserProfileRowView newGroupItem = ViewBindings.findChildViewById(rootView, id);
      if (newGroupItem == null) {
        break missingId;
      }

      id = R.id.new_broadcast_item;
      UserProfileRowView newBroadcastItem = ViewBindings.findChildViewById(rootView, id);
      if (newBroadcastItem == null) {
        break missingId;
      }

      id = R.id.stories_item;
      UserProfileRowView storiesItem = ViewBindings.findChildViewById(rootView, id);
      if (storiesItem == null) {
        break missingId;
      }

      id = R.id.add_in_phonebook;
      UserProfileRowView addInPhonebook = ViewBindings.findChildViewById(rootView, id);
      if (addInPhonebook == null) {
        break missingId;
      }

      id = R.id.share_ai_persona;
      UserProfileRowView shareAiPersona = ViewBindings.findChildViewById(rootView, id);
      if (shareAiPersona == null) {
        break missingId;
      }

      id = R.id.admin_item;
      UserProfileRowView adminItem = ViewBindings.findChildViewById(rootView, id);
      if (adminItem == null) {
        break missingId;
      }

      id = R.id.admin_check_box;
      CheckBox adminCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (adminCheckBox == null) {
        break missingId;
      }

      id = R.id.notifications_item;
      UserProfileRowView notificationsItem = ViewBindings.findChildViewById(rootView, id);
      if (notificationsItem == null) {
        break missingId;
      }

      id = R.id.notifications_toggle_view;
      SwitchCompat notificationsToggleView = ViewBindings.findChildViewById(rootView, id);
      if (notificationsToggleView == null) {
        break missingId;
      }

      id = R.id.media_carousel_container;
      FrameLayout mediaCarouselContainer = ViewBindings.findChildViewById(rootView, id);
      if (mediaCarouselContainer == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.title_groups_in_common;
      TextView titleGroupsInCommon = ViewBindings.findChildViewById(rootView, id);
      if (titleGroupsInCommon == null) {
        break missingId;
      }

      id = R.id.common_groups_recycle_view;
      RecyclerView commonGroupsRecycleView = ViewBindings.findChildViewById(rootView, id);
      if (commonGroupsRecycleView == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means that all 39 views were found.
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout, and any other root type throws
      // ClassCastException here, after all lookups have passed. The arguments must stay in
      // constructor order, because many neighbours share a type (LinearLayout, View,
      // UserProfileRowView) and a swap would still compile.
      return new ActivityUserProfileBinding((LinearLayout) rootView, toolbar, pageHeader, profileImage, initialsTextView, header, userProfileUsernameAndSupertextInfo, longText, chatPin, pinnedMessage, warningsContainer, warningUserStatusContainer, pendingUserExpired, unauthenticatedMessage, actionsContainer, buttonOne, buttonTwo, buttonThree, buttonFour, buttonFive, buttonSix, buttonSeven, buttonEight, buttonNine, chatItem, callItem, newGroupItem, newBroadcastItem, storiesItem, addInPhonebook, shareAiPersona, adminItem, adminCheckBox, notificationsItem, notificationsToggleView, mediaCarouselContainer, separator, titleGroupsInCommon, commonGroupsRecycleView, recyclerView);
    }
    // getResourceName turns the numeric id into its full resource name. For example, if toolbar is
    // found but page_header is not, id is still R.id.page_header and the message ends in
    // id/page_header. Only the first missing view is reported, even if later ones are absent too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
