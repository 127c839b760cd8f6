/*
 * Passes the view model's current chatID to localPersistentRepository to be saved.
 */
package se.elvivel.android.ui.chatview

internal suspend fun ChatViewModel.saveChatPersistentLocalData()
= localPersistentRepository.saveChatPersistentLocalData(chatID)
