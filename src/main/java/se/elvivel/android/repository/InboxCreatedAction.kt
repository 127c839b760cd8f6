/*
 * Runs four repository upkeep calls one after another when invoked: suggested-chat sync, terms
 * compliance reporting, old-message clearing, then pre-caching new phonebook contacts.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.CoroutineScope

class InboxCreatedAction(private val repository: Repository) {
    suspend operator fun invoke(scope: CoroutineScope) {
        repository.syncSuggestedChatsIfNeeded()
        repository.slidesRepository.reportTosComplianceStatusIfNeeded()
        repository.clearOldMessages()
        repository.contactsManager.preCacheNewPhonebookContacts()
    }
}
