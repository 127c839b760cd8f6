/*
 * Applies a HybridSettings state to the activity's hybrid SMS views. It sets which rows are
 * visible, clears clicks when the state is read-only, and fills the state label and the
 * description text.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import android.view.View
import se.elvivel.android.R

class HybridSettingsObserver(
    private val activity: GroupSettingsActivity
) : (GroupSettingsViewModel.HybridSettings) -> Unit {
    override fun invoke(params: GroupSettingsViewModel.HybridSettings) {
        // When showSetting is false, every hybrid view except the arrow is hidden.
        activity.viewBinding.hybridSettingsContainer.visibility =
            if (params.showSetting) View.VISIBLE else View.GONE
        activity.viewBinding.hybridSendSms.visibility =
            if (params.showSetting && params.isHybridEnabled) View.VISIBLE else View.GONE
        // The disabled row shows only when the setting is shown, hybrid is off and the state is
        // not read-only. For example, showSetting true, enabled false and readOnly true hides it.
        activity.viewBinding.hybridSendSmsDisabled.visibility =
            if (!params.isHybridReadOnly && params.showSetting && !params.isHybridEnabled) View.VISIBLE else View.GONE
        // Arrow visibility ignores showSetting and the enabled flag, and the arrow is hidden
        // exactly when the state is read-only.
        activity.viewBinding.hybridSettingsContainerArrow.visibility =
            if (!params.isHybridReadOnly) View.VISIBLE else View.GONE
        // In read-only mode both click listeners are cleared, so taps do nothing. Otherwise the
        // listeners are left as they were.
        if (params.isHybridReadOnly) {
            activity.viewBinding.hybridSettingsContainer.setOnClickListener(null)
            activity.viewBinding.hybridSendSmsDisabled.setOnClickListener(null)
        }
        activity.viewBinding.hybridSettingsState.text = if (params.isHybridEnabled) {
            activity.viewBinding.hybridSettingsState.context.getString(R.string.transfer_message_enabled)
        } else {
            activity.viewBinding.hybridSettingsState.context.getString(R.string.transfer_message_disabled)
        }
        // Branches are checked in order. A disabled state wins whatever the contact is, and an
        // enabled state with no related contact formats only the group service number. Otherwise
        // both the number and the contact are formatted in.
        activity.viewBinding.hybridSettingsDesc.text = when {
            params.isHybridEnabled.not() -> {
                activity.getString(R.string.hybrid_desc_disabled)
            }

            params.relatedContact == null -> {
                activity.getString(
                    R.string.transfer_message_toggle_desc_send_from_number_no_name,
                    params.groupServicePhoneNumber
                )
            }

            else -> {
                activity.getString(
                    R.string.transfer_message_toggle_desc_send_from_number_name,
                    params.groupServicePhoneNumber,
                    params.relatedContact
                )
            }
        }
    }
}
