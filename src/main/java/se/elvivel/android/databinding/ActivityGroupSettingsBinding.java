package se.elvivel.android.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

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

  @NonNull
  public final PreferenceLink acceptLink;

  @NonNull
  public final PreferenceLink declineLink;

  /**
   * One of four PreferenceToggle fields, along with notifyToggle, pinToggle and muteToggle. Keep
   * their constructor argument order in line with these names.
   */
  @NonNull
  public final PreferenceToggle oftModeToggle;

  @NonNull
  public final LinearLayout rowContainer;

  @NonNull
  public final PreferenceSubLink sectionSubLink;

  @NonNull
  public final LinearLayout sectionOne;

  /**
   * The only PreferenceInfo field in this binding.
   */
  @NonNull
  public final PreferenceInfo infoPreference;

  @NonNull
  public final LinearLayout footerContainer;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final SupertextAvatarView avatarView;

  @NonNull
  public final TextView nicknameText;

  @NonNull
  public final AppCompatTextView descriptionText;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final LinearLayout sectionTwo;

  /**
   * The ConstraintLayout root, held alongside the nested containers below.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final AppCompatImageView closeIcon;

  @NonNull
  public final HtmlTextView participantCountText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  /**
   * The only choice dialog. confirmDialog and cancelDialog share a different type.
   */
  @NonNull
  public final PreferenceDialogChoice choiceDialog;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final LinearLayout contentContainer;

  /**
   * confirmDialog and cancelDialog have the same type, so swapping their arguments compiles and
   * binds each to the other's view.
   */
  @NonNull
  public final PreferenceDialog confirmDialog;

  @NonNull
  public final PreferenceDialog cancelDialog;

  @NonNull
  public final PreferenceToggle notifyToggle;

  @NonNull
  public final PreferenceLink reportLink;

  @NonNull
  public final LinearLayout separatorContainer;

  @NonNull
  public final PreferenceSubLink extraSubLink;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final PreferenceToggle pinToggle;

  /**
   * dividerTop and dividerBottom are plain Views and are interchangeable at compile time.
   */
  @NonNull
  public final View dividerTop;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final PreferenceToggle muteToggle;

  @NonNull
  public final PreferenceLink exitLink;

  @NonNull
  public final CleanToolbar toolbar;

  @NonNull
  public final AppCompatImageView headerIcon;

  @NonNull
  public final TextView displayNameText;

  @NonNull
  public final AppCompatTextView subtitleText;

  /**
   * Each argument is stored in the field of the same name. Many parameters share a type: nine
   * LinearLayouts, four PreferenceToggles, four PreferenceLinks and two PreferenceDialogs. A
   * caller that swaps two of the same type still compiles but binds the wrong view. Keep the
   * parameter order in step with every call site.
   */
  public ActivityGroupSettingsBinding(@NonNull PreferenceLink acceptLink,
      @NonNull PreferenceLink declineLink, @NonNull PreferenceToggle oftModeToggle,
      @NonNull LinearLayout rowContainer, @NonNull PreferenceSubLink sectionSubLink,
      @NonNull LinearLayout sectionOne, @NonNull PreferenceInfo infoPreference,
      @NonNull LinearLayout footerContainer, @NonNull TextView footerText,
      @NonNull SupertextAvatarView avatarView, @NonNull TextView nicknameText,
      @NonNull AppCompatTextView descriptionText, @NonNull FrameLayout frameContainer,
      @NonNull LinearLayout sectionTwo, @NonNull ConstraintLayout rootLayout,
      @NonNull AppCompatImageView closeIcon, @NonNull HtmlTextView participantCountText,
      @NonNull TextView titleText, @NonNull FragmentContainerView fragmentContainer,
      @NonNull PreferenceDialogChoice choiceDialog, @NonNull LinearLayout headerContainer,
      @NonNull LinearLayout contentContainer, @NonNull PreferenceDialog confirmDialog,
      @NonNull PreferenceDialog cancelDialog, @NonNull PreferenceToggle notifyToggle,
      @NonNull PreferenceLink reportLink, @NonNull LinearLayout separatorContainer,
      @NonNull PreferenceSubLink extraSubLink, @NonNull LinearLayout bottomContainer,
      @NonNull PreferenceToggle pinToggle, @NonNull View dividerTop,
      @NonNull View dividerBottom, @NonNull PreferenceToggle muteToggle,
      @NonNull PreferenceLink exitLink, @NonNull CleanToolbar toolbar,
      @NonNull AppCompatImageView headerIcon, @NonNull TextView displayNameText,
      @NonNull AppCompatTextView subtitleText) {
    this.acceptLink = acceptLink;
    this.declineLink = declineLink;
    this.oftModeToggle = oftModeToggle;
    this.rowContainer = rowContainer;
    this.sectionSubLink = sectionSubLink;
    this.sectionOne = sectionOne;
    this.infoPreference = infoPreference;
    this.footerContainer = footerContainer;
    this.footerText = footerText;
    this.avatarView = avatarView;
    this.nicknameText = nicknameText;
    this.descriptionText = descriptionText;
    this.frameContainer = frameContainer;
    this.sectionTwo = sectionTwo;
    this.rootLayout = rootLayout;
    this.closeIcon = closeIcon;
    this.participantCountText = participantCountText;
    this.titleText = titleText;
    this.fragmentContainer = fragmentContainer;
    this.choiceDialog = choiceDialog;
    this.headerContainer = headerContainer;
    this.contentContainer = contentContainer;
    this.confirmDialog = confirmDialog;
    this.cancelDialog = cancelDialog;
    this.notifyToggle = notifyToggle;
    this.reportLink = reportLink;
    this.separatorContainer = separatorContainer;
    this.extraSubLink = extraSubLink;
    this.bottomContainer = bottomContainer;
    this.pinToggle = pinToggle;
    this.dividerTop = dividerTop;
    this.dividerBottom = dividerBottom;
    this.muteToggle = muteToggle;
    this.exitLink = exitLink;
    this.toolbar = toolbar;
    this.headerIcon = headerIcon;
    this.displayNameText = displayNameText;
    this.subtitleText = subtitleText;
  }

}
