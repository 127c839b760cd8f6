/*
 * Applies one observed profile value to the profile screen, choosing the action by an integer
 * field index fixed when the observer is created. Most indices toggle a view's visibility or set
 * its text. Others start the share or story screens, show or cancel the loading dialog, wire click
 * listeners, or fill the header and avatar. Each branch casts the untyped value to the type its
 * index expects, so a source of the wrong type fails with a cast exception when the value arrives.
 */
package se.elvivel.android.ui.common.userprofile

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import se.mitarix.utils.visibleOrGone
import se.elvivel.android.R
import se.elvivel.android.domain.user.User
import se.elvivel.android.story.StoryViewerActivity
import se.elvivel.android.ui.bottomdialog.phoneclick.PhoneNumberClickDialogOptions
import se.elvivel.android.ui.common.image.SupertextImageRequest
import se.elvivel.android.ui.common.image.colorFor
import se.elvivel.android.ui.common.image.initials

class UserProfileLiveDataObserver(
  private val activity: UserProfileActivity,
  private val field: Int
) : Observer<Any> {
  override fun onChanged(value: Any?) {
    when (field) {
      0 -> activity.viewBinding.notificationsToggleView.isChecked = value as Boolean
      1 -> activity.viewBinding.shareAiPersona.visibleOrGone(value as Boolean)
      2 -> {
        // Every string this index receives opens a new share chooser with that text as plain text,
        // so it acts as a command rather than as stored state.
        val shareIntent = Intent().apply {
          action = Intent.ACTION_SEND
          type = "text/plain"
          putExtra(Intent.EXTRA_TEXT, value as String)
        }
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.UserProfileAdapter_shareNameAndNumber)))
      }
      3 -> activity.viewBinding.warningsContainer.visibleOrGone(value as Boolean)
      4 -> if (value as Boolean) {
        // True makes the warnings area clickable with view action 10, and false removes the
        // listener so taps on it do nothing.
        activity.viewBinding.warningsContainer.setOnClickListener(UserProfileViewClickListener(activity, 10))
      } else {
        activity.viewBinding.warningsContainer.setOnClickListener(null)
      }
      // Text branches cast to a nullable String, so a null value clears the text instead of
      // throwing as the Boolean branches do.
      5 -> activity.viewBinding.userProfileUsernameAndSupertextInfo.text = value as String?
      6 -> activity.viewBinding.chatPin.text = value as String?
      7 -> activity.viewBinding.unauthenticatedMessage.visibleOrGone(value as Boolean)
      8 -> activity.viewBinding.adminItem.visibleOrGone(value as Boolean)
      9 -> activity.viewBinding.notificationsItem.visibleOrGone(value as Boolean)
      10 -> activity.viewBinding.callItem.visibleOrGone(value as Boolean)
      11 -> {
        val data = value as UserProfileViewModel.MuteNotificationData
        activity.viewBinding.notificationsItem.setLabelDescription(activity.getString(data.description))

        // A zero icon resource means the row shows no icon
        val iconDrawable = if (data.icon != 0) VectorDrawableCompat.create(activity.resources, data.icon, null) else null
        // A missing icon hides the icon view. A present icon sets the drawable and makes the
        // icon view visible.
        iconDrawable?.let {
          activity.viewBinding.notificationsItem.iconView.setImageDrawable(it)
          activity.viewBinding.notificationsItem.iconView.visibility = View.VISIBLE
        }
            ?: run { activity.viewBinding.notificationsItem.iconView.visibility = View.GONE }
      }
      12 -> activity.viewBinding.storiesItem.visibleOrGone(value as Boolean)
      13 -> {
        val intent = Intent(activity, StoryViewerActivity::class.java)
        intent.putExtra("open_user_id_story", value as String)
        activity.startActivity(intent)
      }
      14 -> activity.viewBinding.newGroupItem.visibleOrGone(value as Boolean)
      15 -> activity.viewBinding.newBroadcastItem.visibleOrGone(value as Boolean)
      16 -> activity.viewBinding.chatItem.visibleOrGone(value as Boolean)
      17 -> activity.viewBinding.addInPhonebook.visibleOrGone(value as Boolean)
      18 -> activity.viewBinding.longText.text = value as String?
      19 -> activity.viewBinding.longText.visibility = if (value as Boolean) View.VISIBLE else View.GONE
      20 -> if (value as Boolean) {
        activity.loadingDialog.value.show()
      } else {
        activity.loadingDialog.value.cancel()
      }
      21 -> with(activity.viewBinding.header) {
        val data = value as UserProfileViewModel.ToolbarData
        val mainText = data.mainText
        val extraText = data.extraText
        // A null or blank part hides its line but is still assigned; for example, main text set
        // with blank extra text leaves the title visible and the subtitle gone.
        titleView.visibility = if (mainText.isNullOrBlank()) View.GONE else View.VISIBLE
        titleView.text = mainText
        subtitleView.visibility = if (extraText.isNullOrBlank()) View.GONE else View.VISIBLE
        subtitleView.text = extraText
      }
      22 -> {
        val dialogData = value as PhoneNumberClickDialogOptions
        // Type 3 routes header clicks to the listener's phone number dialog branch, which uses
        // these options.
        activity.viewBinding.header.setOnClickListener(UserProfileActionClickListener(3, activity, dialogData))
      }
      23 -> {
        val user = value as User
        // The image path hides the initials and loads the user's full image URL, and the non-null
        // assertion throws if the user has no image or no full URL.
        activity.viewBinding.initialsTextView.visibility = View.GONE
        val request = SupertextImageRequest.fromContext(activity, user.image?.fullUrl!!)
        request.options.enabled = true
        request.loadIntoView(activity.viewBinding.profileImage)
      }
      24 -> {
        val user = value as User
        // The fallback without a picture clears any loaded image, colours the background from the
        // display name and user id, and shows initials built from the username or nickname.
        activity.viewBinding.initialsTextView.visibility = View.VISIBLE
        activity.viewBinding.profileImage.setImageDrawable(null)
        activity.viewBinding.profileImage.setBackgroundColor(colorFor(user.getDisplayName(), user.userId.toString()))
        activity.viewBinding.initialsTextView.text = initials(user.usernameOrNickname)
      }
      25 -> activity.viewBinding.actionsContainer.visibleOrGone(value as Boolean)
      26 -> activity.viewBinding.adminItem.setLabelText(value as String?)
      27 -> activity.viewBinding.warningUserStatusContainer.visibleOrGone(value as Boolean)
      else -> activity.viewBinding.pendingUserExpired.visibleOrGone(value as Boolean)
    }
  }
}
