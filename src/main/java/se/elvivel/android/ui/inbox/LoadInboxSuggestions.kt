/*
 * Builds the inbox suggestion rows from stored suggested chats and a contacts result. It then
 * picks which of two suggestion surfaces may show and publishes both lists and both flags to the
 * view model's observable values.
 */
package se.elvivel.android.ui.inbox

import android.net.Uri
import se.elvivel.android.db.entity.SuggestedChatDbEntity
import se.elvivel.android.domain.SuggestedChat
import se.elvivel.android.domain.chatheader.ChatsHeadersList
import se.elvivel.android.ui.chatcreation.SupertextContactsManager.ContactsFlowResponse
import se.elvivel.android.ui.chatcreation.SupertextContactsManager.ContactsFlowResponse.FirstTimeNoCachedContactsException
import se.elvivel.android.ui.chatcreation.SupertextContactsManager.ContactsFlowResponse.Success

private suspend fun InboxViewModel.loadInboxSuggestions(
    suggestedChats: List<SuggestedChatDbEntity>,
    contactsResponse: ContactsFlowResponse,
    headers: ChatsHeadersList
) {
    // At most three suggested chats are kept; five entities yield three items.
    val chatItems = suggestedChats.take(3).map {
        SuggestedItemChat(Uri.parse(it.imageUrl), it.title, suggestedChat = SuggestedChat.fromEntity(it))
    }

    // Only a Success result gives contacts, capped at four in the map's value order. Every other
    // result leaves the list empty.
    val contactsItems: List<SuggestedItemContact> = when (contactsResponse) {
        is Success ->
            contactsResponse.contacts
                .values
                .toList()
                .take(4)
                .map {
                    val profileUrl = it.trimmedName?.let(Uri::parse)
                    SuggestedItemContact(profileUrl, it.nicknameOrFallback, contact = it)
                }
        is FirstTimeNoCachedContactsException -> listOf()
        else -> listOf()
    }

    // The card needs the first tab, a skipped contacts permission, at least three contacts and
    // every header ignored, so two contacts keep it hidden.
    val canLoadShowSuggestedChatsCard =
            currentTab == 0 &&
            contactsPermissionSkipped &&
            contactsItems.size >= 3 &&
            headers.isAllIgnored

    // The full screen is shut out whenever the card qualifies, so the two flags are never both
    // true.
    val canLoadSuggestedChatsScreen =
            currentTab == 0 &&
            !canLoadShowSuggestedChatsCard &&
            headers.isAllIgnored &&
            currentUser.isLoggedIn() &&
            !appSp.getBoolean("disable_suggested_chats", false) &&
            chatItems.isNotEmpty()

    suggestedOneToOneVisible.value = canLoadShowSuggestedChatsCard
    suggestedChatsVisible.value = canLoadSuggestedChatsScreen
    suggestedChatsList.value = chatItems
    suggestedOneToOneList.value = contactsItems
}
