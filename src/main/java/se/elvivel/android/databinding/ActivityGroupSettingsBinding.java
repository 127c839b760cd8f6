/*
 * Gives typed access to the views of R.layout.activity_group_settings. inflate builds the layout
 * and passes its root to bind, which finds 61 child views by ID in a fixed order and fails on the
 * first one missing. On success bind hands them, with the root twice, to the private constructor,
 * which stores each in a final field. Callers then read getRoot for the whole tree and a public
 * field for each child instead of calling findViewById, and a binding's references never change
 * after construction.
 */
package se.elvivel.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;
import se.elvivel.android.R;
import se.elvivel.android.ui.common.CleanToolbar;
import se.elvivel.android.ui.common.image.SupertextAvatarView;
import se.elvivel.android.ui.common.preference.PreferenceDialog;
import se.elvivel.android.ui.common.preference.PreferenceDialogChoice;
import se.elvivel.android.ui.common.preference.PreferenceInfo;
import se.elvivel.android.ui.common.preference.PreferenceLink;
import se.elvivel.android.ui.common.preference.PreferenceSubLink;
import se.elvivel.android.ui.common.preference.PreferenceToggle;
import se.elvivel.android.util.views.HtmlTextView;

public final class ActivityGroupSettingsBinding implements ViewBinding {
  /**
   * Returned by getRoot; typed RelativeLayout because bind casts the view it receives to that
   * class before constructing the binding.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field holds the child bound from the R.id whose snake_case name maps to it, e.g.
   * add_members_preference_link to addMembersPreferenceLink. Since bind throws before calling the
   * constructor when any lookup returns null, no field is null in a constructed binding, and final
   * keeps every reference fixed afterward.
   */
  @NonNull
  public final PreferenceLink addMembersPreferenceLink;

  @NonNull
  public final PreferenceLink addMembersQrPreferenceLink;

  @NonNull
  public final PreferenceToggle adminGroupInvitePreferenceToggle;

  @NonNull
  public final LinearLayout deletedGroupContainer;

  @NonNull
  public final PreferenceSubLink easyLink;

  @NonNull
  public final LinearLayout easyLinkContainer;

  @NonNull
  public final PreferenceInfo externalInfo;

  @NonNull
  public final LinearLayout externalInfoContainer;

  @NonNull
  public final TextView groupDescription;

  /**
   * SupertextAvatarView, HtmlTextView, CleanToolbar and the Preference classes are app view types;
   * bind assigns each lookup to these declared types, so the XML at each ID must use a compatible
   * class.
   */
  @NonNull
  public final SupertextAvatarView groupImage;

  @NonNull
  public final TextView groupName;

  /**
   * Declared as AppCompatTextView rather than a button class, so the view at
   * group_name_edit_button must be an AppCompatTextView or a subclass of it.
   */
  @NonNull
  public final AppCompatTextView groupNameEditButton;

  @NonNull
  public final FrameLayout hybridSendSms;

  @NonNull
  public final LinearLayout hybridSendSmsDisabled;

  /**
   * The only ConstraintLayout field; the other containers are LinearLayout or FrameLayout, and
   * each lookup's class must match what the layout declares at that ID.
   */
  @NonNull
  public final ConstraintLayout hybridSettingsContainer;

  @NonNull
  public final AppCompatImageView hybridSettingsContainerArrow;

  @NonNull
  public final HtmlTextView hybridSettingsDesc;

  @NonNull
  public final TextView hybridSettingsState;

  @NonNull
  public final MaterialButton leaveButton;

  /**
   * Only the container view is held here; the binding adds no fragment to it.
   */
  @NonNull
  public final FragmentContainerView mediaCarouselContainer;

  /**
   * muteMode is a PreferenceDialogChoice while nicknamePreference and notificationSound are
   * PreferenceDialog; giving one of these IDs the other class in the layout makes its assignment
   * in bind throw ClassCastException.
   */
  @NonNull
  public final PreferenceDialogChoice muteMode;

  @NonNull
  public final LinearLayout muteModeContainer;

  @NonNull
  public final LinearLayout nicknameContainer;

  @NonNull
  public final PreferenceDialog nicknamePreference;

  @NonNull
  public final PreferenceDialog notificationSound;

  @NonNull
  public final PreferenceToggle pinAdminPreferenceToggle;

  @NonNull
  public final PreferenceLink pinMessagesButton;

  @NonNull
  public final LinearLayout pinMessagesContainer;

  @NonNull
  public final PreferenceSubLink qrcodeJoin;

  @NonNull
  public final LinearLayout qrcodeJoinContainer;

  @NonNull
  public final PreferenceToggle reactionsPreferenceToggle;

  /**
   * Bound from separator_1; the digit after the underscore stays as is, giving separator1.
   * Declared as plain View, so any view class at that ID is accepted without a narrowing cast.
   */
  @NonNull
  public final View separator1;

  @NonNull
  public final View separator2;

  @NonNull
  public final PreferenceToggle sharePreferenceToggle;

  @NonNull
  public final PreferenceLink showAllMembersButton;

  @NonNull
  public final CleanToolbar toolbar;

  @NonNull
  public final AppCompatImageView warningGroupFull;

  @NonNull
  public final TextView warningGroupFullText;

  @NonNull
  public final AppCompatTextView youLabel;

  /**
   * Fields from adminBadge to subtitleRow follow the same rule as those above. Adding a view means
   * adding a field, a constructor parameter and assignment, a lookup and an argument in bind's
   * constructor call, all in matching positions, because the constructor is positional.
   */
  @NonNull
  public final AppCompatImageView adminBadge;

  @NonNull
  public final PreferenceLink clearHistoryRow;

  @NonNull
  public final PreferenceLink coverPhotoRow;

  @NonNull
  public final LinearLayout deleteContainer;

  @NonNull
  public final LinearLayout editChatNumberContainer;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final LinearLayout groupPermissionsContainer;

  @NonNull
  public final LinearLayout groupQrCodeContainer;

  @NonNull
  public final PreferenceLink howToRow;

  @NonNull
  public final LinearLayout membersContainer;

  @NonNull
  public final PreferenceToggle muteToggle;

  @NonNull
  public final PreferenceLink nameRow;

  @NonNull
  public final LinearLayout notificationSettingsContainer;

  @NonNull
  public final PreferenceToggle notifyToggle;

  @NonNull
  public final PreferenceToggle pinToggle;

  @NonNull
  public final LinearLayout rowContainer;

  @NonNull
  public final LinearLayout saveChatNumberContainer;

  @NonNull
  public final PreferenceLink sharedChannelsRow;

  @NonNull
  public final LinearLayout sharedLocationsLayout;

  @NonNull
  public final PreferenceLink shortcutRow;

  @NonNull
  public final LinearLayout showChatNumberContainer;

  @NonNull
  public final PreferenceLink subtitleRow;

  /**
   * Not found by ID: bind passes the same cast root for this field and for rootView, so rootLayout
   * and getRoot() are one object in every binding.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  /**
   * Private and positional: its only caller is bind, which passes arguments in field declaration
   * order after every null check has passed, so each assignment below receives a non-null view.
   */
  private ActivityGroupSettingsBinding(@NonNull RelativeLayout rootView, @NonNull PreferenceLink addMembersPreferenceLink, @NonNull PreferenceLink addMembersQrPreferenceLink, @NonNull PreferenceToggle adminGroupInvitePreferenceToggle, @NonNull LinearLayout deletedGroupContainer, @NonNull PreferenceSubLink easyLink, @NonNull LinearLayout easyLinkContainer, @NonNull PreferenceInfo externalInfo, @NonNull LinearLayout externalInfoContainer, @NonNull TextView groupDescription, @NonNull SupertextAvatarView groupImage, @NonNull TextView groupName, @NonNull AppCompatTextView groupNameEditButton, @NonNull FrameLayout hybridSendSms, @NonNull LinearLayout hybridSendSmsDisabled, @NonNull ConstraintLayout hybridSettingsContainer, @NonNull AppCompatImageView hybridSettingsContainerArrow, @NonNull HtmlTextView hybridSettingsDesc, @NonNull TextView hybridSettingsState, @NonNull MaterialButton leaveButton, @NonNull FragmentContainerView mediaCarouselContainer, @NonNull PreferenceDialogChoice muteMode, @NonNull LinearLayout muteModeContainer, @NonNull LinearLayout nicknameContainer, @NonNull PreferenceDialog nicknamePreference, @NonNull PreferenceDialog notificationSound, @NonNull PreferenceToggle pinAdminPreferenceToggle, @NonNull PreferenceLink pinMessagesButton, @NonNull LinearLayout pinMessagesContainer, @NonNull PreferenceSubLink qrcodeJoin, @NonNull LinearLayout qrcodeJoinContainer, @NonNull PreferenceToggle reactionsPreferenceToggle, @NonNull View separator1, @NonNull View separator2, @NonNull PreferenceToggle sharePreferenceToggle, @NonNull PreferenceLink showAllMembersButton, @NonNull CleanToolbar toolbar, @NonNull AppCompatImageView warningGroupFull, @NonNull TextView warningGroupFullText, @NonNull AppCompatTextView youLabel, @NonNull AppCompatImageView adminBadge, @NonNull PreferenceLink clearHistoryRow, @NonNull PreferenceLink coverPhotoRow, @NonNull LinearLayout deleteContainer, @NonNull LinearLayout editChatNumberContainer, @NonNull FrameLayout frameContainer, @NonNull LinearLayout groupPermissionsContainer, @NonNull LinearLayout groupQrCodeContainer, @NonNull PreferenceLink howToRow, @NonNull LinearLayout membersContainer, @NonNull PreferenceToggle muteToggle, @NonNull PreferenceLink nameRow, @NonNull LinearLayout notificationSettingsContainer, @NonNull PreferenceToggle notifyToggle, @NonNull PreferenceToggle pinToggle, @NonNull LinearLayout rowContainer, @NonNull LinearLayout saveChatNumberContainer, @NonNull PreferenceLink sharedChannelsRow, @NonNull LinearLayout sharedLocationsLayout, @NonNull PreferenceLink shortcutRow, @NonNull LinearLayout showChatNumberContainer, @NonNull PreferenceLink subtitleRow, @NonNull RelativeLayout rootLayout) {
    this.rootView = rootView;
    this.addMembersPreferenceLink = addMembersPreferenceLink;
    this.addMembersQrPreferenceLink = addMembersQrPreferenceLink;
    this.adminGroupInvitePreferenceToggle = adminGroupInvitePreferenceToggle;
    this.deletedGroupContainer = deletedGroupContainer;
    this.easyLink = easyLink;
    this.easyLinkContainer = easyLinkContainer;
    this.externalInfo = externalInfo;
    this.externalInfoContainer = externalInfoContainer;
    this.groupDescription = groupDescription;
    this.groupImage = groupImage;
    this.groupName = groupName;
    this.groupNameEditButton = groupNameEditButton;
    this.hybridSendSms = hybridSendSms;
    this.hybridSendSmsDisabled = hybridSendSmsDisabled;
    this.hybridSettingsContainer = hybridSettingsContainer;
    this.hybridSettingsContainerArrow = hybridSettingsContainerArrow;
    this.hybridSettingsDesc = hybridSettingsDesc;
    this.hybridSettingsState = hybridSettingsState;
    this.leaveButton = leaveButton;
    this.mediaCarouselContainer = mediaCarouselContainer;
    this.muteMode = muteMode;
    this.muteModeContainer = muteModeContainer;
    this.nicknameContainer = nicknameContainer;
    this.nicknamePreference = nicknamePreference;
    this.notificationSound = notificationSound;
    this.pinAdminPreferenceToggle = pinAdminPreferenceToggle;
    this.pinMessagesButton = pinMessagesButton;
    this.pinMessagesContainer = pinMessagesContainer;
    this.qrcodeJoin = qrcodeJoin;
    this.qrcodeJoinContainer = qrcodeJoinContainer;
    this.reactionsPreferenceToggle = reactionsPreferenceToggle;
    this.separator1 = separator1;
    this.separator2 = separator2;
    this.sharePreferenceToggle = sharePreferenceToggle;
    this.showAllMembersButton = showAllMembersButton;
    this.toolbar = toolbar;
    this.warningGroupFull = warningGroupFull;
    this.warningGroupFullText = warningGroupFullText;
    this.youLabel = youLabel;
    this.adminBadge = adminBadge;
    this.clearHistoryRow = clearHistoryRow;
    this.coverPhotoRow = coverPhotoRow;
    this.deleteContainer = deleteContainer;
    this.editChatNumberContainer = editChatNumberContainer;
    this.frameContainer = frameContainer;
    this.groupPermissionsContainer = groupPermissionsContainer;
    this.groupQrCodeContainer = groupQrCodeContainer;
    this.howToRow = howToRow;
    this.membersContainer = membersContainer;
    this.muteToggle = muteToggle;
    this.nameRow = nameRow;
    this.notificationSettingsContainer = notificationSettingsContainer;
    this.notifyToggle = notifyToggle;
    this.pinToggle = pinToggle;
    this.rowContainer = rowContainer;
    this.saveChatNumberContainer = saveChatNumberContainer;
    this.sharedChannelsRow = sharedChannelsRow;
    this.sharedLocationsLayout = sharedLocationsLayout;
    this.shortcutRow = shortcutRow;
    this.showChatNumberContainer = showChatNumberContainer;
    this.subtitleRow = subtitleRow;
    this.rootLayout = rootLayout;
  }

  /**
   * Narrows ViewBinding's View return type to RelativeLayout, so callers can use layout-specific
   * methods on the root without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflate(inflater, null, false); with no parent, the root's layout_ attributes
   * from the XML are dropped, because the inflater has no parent to generate layout params from.
   */
  @NonNull
  public static ActivityGroupSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always calls the inflater with attachToRoot false and attaches by hand, so the freshly
   * inflated root reaches bind whether or not it joins parent; with attachToRoot true the inflater
   * would return parent instead of the layout's root.
   */
  @NonNull
  public static ActivityGroupSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is still passed so the root gets layout params generated from the parent's type even
    // when it is not attached.
    View root = inflater.inflate(R.layout.activity_group_settings, parent, false);
    // Precondition: parent must be non-null when attachToParent is true, otherwise addView is
    // called on null and throws NullPointerException before bind runs.
    if (attachToParent) {
      // addView with no index appends the root as the parent's last child, keeping the layout
      // params made during inflation.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose tree holds the 61 expected IDs, not only one from inflate. Each lookup
   * is made under rootView, and the first null result ends the labeled block with id still set to
   * the failing ID.
   */
  @NonNull
  public static ActivityGroupSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Labeled block used as a forward jump: every break missingId lands on the error code after
    // the block, so the return inside it is reached only when all lookups succeeded.
    missingId: {
      // id is set before each lookup so it always names the view being searched; if several views
      // are missing, the error reports the earliest in this order, e.g.
      // add_members_preference_link rather than toolbar.
      id = R.id.add_members_preference_link;
      // findChildViewById searches the descendants of rootView for the ID and returns null when
      // there is no match, which is the only case that takes the break.
      PreferenceLink addMembersPreferenceLink = ViewBindings.findChildViewById(rootView, id);
      if (addMembersPreferenceLink == null) {
        break missingId;
      }

      id = R.id.add_members_qr_preference_link;
      // findChildViewById is generic, so the type is fixed by the variable assigned here. A view
      // of an unrelated class at this ID makes that assignment throw ClassCastException, which is
      // not turned into the missing-ID message below.
      PreferenceLink addMembersQrPreferenceLink = ViewBindings.findChildViewById(rootView, id);
      if (addMembersQrPreferenceLink == null) {
        break missingId;
      }

      id = R.id.admin_group_invite_preference_toggle;
      PreferenceToggle adminGroupInvitePreferenceToggle = ViewBindings.findChildViewById(rootView, id);
      if (adminGroupInvitePreferenceToggle == null) {
        break missingId;
      }

      id = R.id.deleted_group_container;
      LinearLayout deletedGroupContainer = ViewBindings.findChildViewById(rootView, id);
      if (deletedGroupContainer == null) {
        break missingId;
      }

      id = R.id.easy_link;
      PreferenceSubLink easyLink = ViewBindings.findChildViewById(rootView, id);
      if (easyLink == null) {
        break missingId;
      }

      id = R.id.easy_link_container;
      LinearLayout easyLinkContainer = ViewBindings.findChildViewById(rootView, id);
      if (easyLinkContainer == null) {
        break missingId;
      }

      id = R.id.external_info;
      PreferenceInfo externalInfo = ViewBindings.findChildViewById(rootView, id);
      if (externalInfo == null) {
        break missingId;
      }

      id = R.id.external_info_container;
      LinearLayout externalInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (externalInfoContainer == null) {
        break missingId;
      }

      id = R.id.group_description;
      TextView groupDescription = ViewBindings.findChildViewById(rootView, id);
      if (groupDescription == null) {
        break missingId;
      }

      id = R.id.group_image;
      SupertextAvatarView groupImage = ViewBindings.findChildViewById(rootView, id);
      if (groupImage == null) {
        break missingId;
      }

      id = R.id.group_name;
      TextView groupName = ViewBindings.findChildViewById(rootView, id);
      if (groupName == null) {
        break missingId;
      }

      id = R.id.group_name_edit_button;
      AppCompatTextView groupNameEditButton = ViewBindings.findChildViewById(rootView, id);
      if (groupNameEditButton == null) {
        break missingId;
      }

      // hybrid_send_sms is read as FrameLayout and hybrid_send_sms_disabled as LinearLayout: two
      // separate IDs, each checked on its own.
      id = R.id.hybrid_send_sms;
      FrameLayout hybridSendSms = ViewBindings.findChildViewById(rootView, id);
      if (hybridSendSms == null) {
        break missingId;
      }

      id = R.id.hybrid_send_sms_disabled;
      LinearLayout hybridSendSmsDisabled = ViewBindings.findChildViewById(rootView, id);
      if (hybridSendSmsDisabled == null) {
        break missingId;
      }

      id = R.id.hybrid_settings_container;
      ConstraintLayout hybridSettingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (hybridSettingsContainer == null) {
        break missingId;
      }

      id = R.id.hybrid_settings_container_arrow;
      AppCompatImageView hybridSettingsContainerArrow = ViewBindings.findChildViewById(rootView, id);
      if (hybridSettingsContainerArrow == null) {
        break missingId;
      }

      id = R.id.hybrid_settings_desc;
      HtmlTextView hybridSettingsDesc = ViewBindings.findChildViewById(rootView, id);
      if (hybridSettingsDesc == null) {
        break missingId;
      }

      id = R.id.hybrid_settings_state;
      TextView hybridSettingsState = ViewBindings.findChildViewById(rootView, id);
      if (hybridSettingsState == null) {
        break missingId;
      }

      id = R.id.leave_button;
      MaterialButton leaveButton = ViewBindings.findChildViewById(rootView, id);
      if (leaveButton == null) {
        break missingId;
      }

      id = R.id.media_carousel_container;
      FragmentContainerView mediaCarouselContainer = ViewBindings.findChildViewById(rootView, id);
      if (mediaCarouselContainer == null) {
        break missingId;
      }

      id = R.id.mute_mode;
      PreferenceDialogChoice muteMode = ViewBindings.findChildViewById(rootView, id);
      if (muteMode == null) {
        break missingId;
      }

      id = R.id.mute_mode_container;
      LinearLayout muteModeContainer = ViewBindings.findChildViewById(rootView, id);
      if (muteModeContainer == null) {
        break missingId;
      }

      id = R.id.nickname_container;
      LinearLayout nicknameContainer = ViewBindings.findChildViewById(rootView, id);
      if (nicknameContainer == null) {
        break missingId;
      }

      id = R.id.nickname_preference;
      PreferenceDialog nicknamePreference = ViewBindings.findChildViewById(rootView, id);
      if (nicknamePreference == null) {
        break missingId;
      }

      id = R.id.notification_sound;
      PreferenceDialog notificationSound = ViewBindings.findChildViewById(rootView, id);
      if (notificationSound == null) {
        break missingId;
      }

      id = R.id.pin_admin_preference_toggle;
      PreferenceToggle pinAdminPreferenceToggle = ViewBindings.findChildViewById(rootView, id);
      if (pinAdminPreferenceToggle == null) {
        break missingId;
      }

      id = R.id.pin_messages_button;
      PreferenceLink pinMessagesButton = ViewBindings.findChildViewById(rootView, id);
      if (pinMessagesButton == null) {
        break missingId;
      }

      id = R.id.pin_messages_container;
      LinearLayout pinMessagesContainer = ViewBindings.findChildViewById(rootView, id);
      if (pinMessagesContainer == null) {
        break missingId;
      }

      id = R.id.qrcode_join;
      PreferenceSubLink qrcodeJoin = ViewBindings.findChildViewById(rootView, id);
      if (qrcodeJoin == null) {
        break missingId;
      }

      id = R.id.qrcode_join_container;
      LinearLayout qrcodeJoinContainer = ViewBindings.findChildViewById(rootView, id);
      if (qrcodeJoinContainer == null) {
        break missingId;
      }

      id = R.id.reactions_preference_toggle;
      PreferenceToggle reactionsPreferenceToggle = ViewBindings.findChildViewById(rootView, id);
      if (reactionsPreferenceToggle == null) {
        break missingId;
      }

      // separator_1 and separator_2 are read as View, the widest type, so these two lookups can
      // fail only by the ID being absent.
      id = R.id.separator_1;
      View separator1 = ViewBindings.findChildViewById(rootView, id);
      if (separator1 == null) {
        break missingId;
      }

      id = R.id.separator_2;
      View separator2 = ViewBindings.findChildViewById(rootView, id);
      if (separator2 == null) {
        break missingId;
      }

      id = R.id.share_preference_toggle;
      PreferenceToggle sharePreferenceToggle = ViewBindings.findChildViewById(rootView, id);
      if (sharePreferenceToggle == null) {
        break missingId;
      }

      id = R.id.show_all_members_button;
      PreferenceLink showAllMembersButton = ViewBindings.findChildViewById(rootView, id);
      if (showAllMembersButton == null) {
        break missingId;
      }

      // As with every lookup here, a missing toolbar aborts the whole bind; no view in this layout
      // is optional.
      id = R.id.toolbar;
      CleanToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.warning_group_full;
      AppCompatImageView warningGroupFull = ViewBindings.findChildViewById(rootView, id);
      if (warningGroupFull == null) {
        break missingId;
      }

      id = R.id.warning_group_full_text;
      TextView warningGroupFullText = ViewBindings.findChildViewById(rootView, id);
      if (warningGroupFullText == null) {
        break missingId;
      }

      id = R.id.you_label;
      AppCompatTextView youLabel = ViewBindings.findChildViewById(rootView, id);
      if (youLabel == null) {
        break missingId;
      }

      // From admin_badge onward the lookups fill the fields declared after youLabel, in the same
      // order; any reordering must be mirrored in the constructor call at the end.
      id = R.id.admin_badge;
      AppCompatImageView adminBadge = ViewBindings.findChildViewById(rootView, id);
      if (adminBadge == null) {
        break missingId;
      }

      id = R.id.clear_history_row;
      PreferenceLink clearHistoryRow = ViewBindings.findChildViewById(rootView, id);
      if (clearHistoryRow == null) {
        break missingId;
      }

      id = R.id.cover_photo_row;
      PreferenceLink coverPhotoRow = ViewBindings.findChildViewById(rootView, id);
      if (coverPhotoRow == null) {
        break missingId;
      }

      id = R.id.delete_container;
      LinearLayout deleteContainer = ViewBindings.findChildViewById(rootView, id);
      if (deleteContainer == null) {
        break missingId;
      }

      id = R.id.edit_chat_number_container;
      LinearLayout editChatNumberContainer = ViewBindings.findChildViewById(rootView, id);
      if (editChatNumberContainer == null) {
        break missingId;
      }

      id = R.id.frame_container;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.group_permissions_container;
      LinearLayout groupPermissionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (groupPermissionsContainer == null) {
        break missingId;
      }

      id = R.id.group_qr_code_container;
      LinearLayout groupQrCodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (groupQrCodeContainer == null) {
        break missingId;
      }

      id = R.id.how_to_row;
      PreferenceLink howToRow = ViewBindings.findChildViewById(rootView, id);
      if (howToRow == null) {
        break missingId;
      }

      id = R.id.members_container;
      LinearLayout membersContainer = ViewBindings.findChildViewById(rootView, id);
      if (membersContainer == null) {
        break missingId;
      }

      id = R.id.mute_toggle;
      PreferenceToggle muteToggle = ViewBindings.findChildViewById(rootView, id);
      if (muteToggle == null) {
        break missingId;
      }

      id = R.id.name_row;
      PreferenceLink nameRow = ViewBindings.findChildViewById(rootView, id);
      if (nameRow == null) {
        break missingId;
      }

      id = R.id.notification_settings_container;
      LinearLayout notificationSettingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (notificationSettingsContainer == null) {
        break missingId;
      }

      id = R.id.notify_toggle;
      PreferenceToggle notifyToggle = ViewBindings.findChildViewById(rootView, id);
      if (notifyToggle == null) {
        break missingId;
      }

      id = R.id.pin_toggle;
      PreferenceToggle pinToggle = ViewBindings.findChildViewById(rootView, id);
      if (pinToggle == null) {
        break missingId;
      }

      id = R.id.row_container;
      LinearLayout rowContainer = ViewBindings.findChildViewById(rootView, id);
      if (rowContainer == null) {
        break missingId;
      }

      id = R.id.save_chat_number_container;
      LinearLayout saveChatNumberContainer = ViewBindings.findChildViewById(rootView, id);
      if (saveChatNumberContainer == null) {
        break missingId;
      }

      id = R.id.shared_channels_row;
      PreferenceLink sharedChannelsRow = ViewBindings.findChildViewById(rootView, id);
      if (sharedChannelsRow == null) {
        break missingId;
      }

      id = R.id.shared_locations_layout;
      LinearLayout sharedLocationsLayout = ViewBindings.findChildViewById(rootView, id);
      if (sharedLocationsLayout == null) {
        break missingId;
      }

      id = R.id.shortcut_row;
      PreferenceLink shortcutRow = ViewBindings.findChildViewById(rootView, id);
      if (shortcutRow == null) {
        break missingId;
      }

      id = R.id.show_chat_number_container;
      LinearLayout showChatNumberContainer = ViewBindings.findChildViewById(rootView, id);
      if (showChatNumberContainer == null) {
        break missingId;
      }

      // Last of the 61 lookups. If only subtitle_row is absent, all earlier lookups have run and
      // the message reads Missing required view with ID: followed by the resource name in
      // package:id/subtitle_row form.
      id = R.id.subtitle_row;
      PreferenceLink subtitleRow = ViewBindings.findChildViewById(rootView, id);
      if (subtitleRow == null) {
        break missingId;
      }

      // The root itself is cast rather than looked up; a root that is not a RelativeLayout throws
      // ClassCastException here, after all lookups have succeeded.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      // rootView is cast again and passed first and last, filling both the private rootView field
      // and the public rootLayout field with one object.
      return new ActivityGroupSettingsBinding((RelativeLayout) rootView, addMembersPreferenceLink, addMembersQrPreferenceLink, adminGroupInvitePreferenceToggle, deletedGroupContainer, easyLink, easyLinkContainer, externalInfo, externalInfoContainer, groupDescription, groupImage, groupName, groupNameEditButton, hybridSendSms, hybridSendSmsDisabled, hybridSettingsContainer, hybridSettingsContainerArrow, hybridSettingsDesc, hybridSettingsState, leaveButton, mediaCarouselContainer, muteMode, muteModeContainer, nicknameContainer, nicknamePreference, notificationSound, pinAdminPreferenceToggle, pinMessagesButton, pinMessagesContainer, qrcodeJoin, qrcodeJoinContainer, reactionsPreferenceToggle, separator1, separator2, sharePreferenceToggle, showAllMembersButton, toolbar, warningGroupFull, warningGroupFullText, youLabel, adminBadge, clearHistoryRow, coverPhotoRow, deleteContainer, editChatNumberContainer, frameContainer, groupPermissionsContainer, groupQrCodeContainer, howToRow, membersContainer, muteToggle, nameRow, notificationSettingsContainer, notifyToggle, pinToggle, rowContainer, saveChatNumberContainer, sharedChannelsRow, sharedLocationsLayout, shortcutRow, showChatNumberContainer, subtitleRow, rootLayout);
    }
    // Reached only through a break; getResourceName turns the numeric id into its resource name,
    // and throws Resources.NotFoundException instead if the ID is not in the resources of
    // rootView.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view fails here, when the binding is created, rather than later as a null field;
    // callers see NullPointerException with the resource name in its message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
