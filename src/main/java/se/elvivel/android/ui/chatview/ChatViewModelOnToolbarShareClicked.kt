package se.elvivel.android.ui.chatview

internal suspend fun ChatViewModel.onToolbarShareClicked() {
    // This requires a current chat, and posts nothing when fetchPersona returns null.
    val currentChatEntity = currentChat!!

    fetchPersona(currentChatEntity)?.let {
        keyboardVisible.postValue(it.getJoinLink())
    }
}
