/*
 * Shows or hides the pin messages section and rebinds its button to the latest data.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.mitarix.utils.setVisibleOrGone

internal class PinMessagesObserver(
    private val activity: GroupSettingsActivity,
) : (GroupSettingsViewModel.PinMessageData) -> Unit {
    override fun invoke(data: GroupSettingsViewModel.PinMessageData) {
        activity.viewBinding.pinMessagesContainer.setVisibleOrGone(data.show)
        // The listener is replaced on every update, so a click always uses the most recent data.
        activity.viewBinding.pinMessagesButton.setOnClickListener(
            GroupSettingsMultiClickListener(activity, data, 0)
        )
    }
}
