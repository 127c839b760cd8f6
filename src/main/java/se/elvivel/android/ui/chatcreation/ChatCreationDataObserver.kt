/*
 * Applies one view-model LiveData value to the group-details views. The kind fixed at construction
 * chooses which value type is expected and which views it drives. Each branch casts the value to
 * its type, so attaching an instance to a LiveData of another type throws ClassCastException. The
 * toolbar views are nullable and skipped when absent, while the binding views are used directly.
 * Every kind above 6 falls to the description-container branch.
 */
package se.elvivel.android.ui.chatcreation

import android.net.Uri
import android.view.View

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer

import se.mitarix.utils.focusAndShowKeyboard
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.ui.common.image.SupertextImageRequest

class ChatCreationDataObserver(
    val fragment: ChatCreationDataFragment,
    val kind: Int
) : Observer<Any?> {
    override fun onChanged(it: Any?) {
        val that = fragment
        when (kind) {
            0 -> {
                // The value is a URI string, loaded as a circle-cropped, center-cropped avatar
                // with placeholder type 1.
                it as String
                val request = SupertextImageRequest.fromFragmentUri(that, Uri.parse(it))
                request.options.apply {
                    circleCrop = true
                    centerCrop = true
                    placeholderType = 1
                }
                request.loadIntoView(that.binding.avatar)
            }
            1 -> {
                it as Boolean
                that.binding.emptyGroup.setVisibleOrGone(it)
            }
            2 -> {
                that.binding.chatName.setText(it as String)
            }
            3 -> {
                it as ChatCreationViewModel.ToolbarDetails
                // Icon, title and subtitle are resource ids resolved through the fragment.
                val workspace = that.iconView
                workspace?.setImageDrawable(ResourcesCompat.getDrawable(that.resources, it.icon, null))

                val title = that.titleView
                title?.text = that.getString(it.title)

                val subtitle = that.subtitleView
                subtitle?.text = that.getString(it.subtitle)
            }
            4 -> {
                // A null value clears the error on the name field. A non-null value shows its
                // message, focuses the field and opens the keyboard so the user can correct the
                // name.
                it as ChatCreationViewModel.TextViewError?
                val textInputLayoutHasError = it != null
                that.binding.chatNameContainer.isErrorEnabled = textInputLayoutHasError
                if (textInputLayoutHasError) {
                    that.binding.chatNameContainer.error = that.getString(it!!.error)
                    that.binding.chatName.requestFocus()
                    val view = that.binding.chatName
                    view.focusAndShowKeyboard()
                } else {
                    that.binding.chatNameContainer.error = null
                }
            }
            5 -> {
                it as Boolean
                val binding = that.binding.selectAdminPreferenceToggle
                // True shows the admin toggle and false removes it from the layout.
                binding.visibility = if (it) View.VISIBLE else View.GONE
            }
            6 -> {
                it as Boolean
                that.binding.notifyPreference.setValue(it)
            }
            else -> {
                it as Boolean
                that.binding.groupDescriptionContainer.setVisibleOrGone(it)
            }
        }
    }
}
