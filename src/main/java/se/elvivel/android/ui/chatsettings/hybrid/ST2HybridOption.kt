/*
 * Payload for the delivery-mode control: whether it is shown and which mode it selects.
 */
package se.elvivel.android.ui.chatsettings.hybrid

data class ST2HybridOption(
        val show: Boolean,
        val messageMode: MessageMode?
)
