package se.elvivel.android.ui.chatview

import se.elvivel.android.ui.chatview.ChatViewModel.SendButtonStatusData

internal suspend fun ChatViewModel.refreshSendButtonSmsTagBody() {

    val currentChatEntity = currentChat ?: return

    // The SMS toggle is hidden while an attachment is pending or the network is connected.
    val showSMSToggle = if (messagePreview.attachment != null || isNetworkConnected) {
        false
    } else {
        isSendSmsAllowed(currentChatEntity)
    }

    sendButtonStatus.postValue(SendButtonStatusData(showSMSToggle))

}
