/*
 * Refreshes stored group suggestions from the server, keeping any choice the user already made. On
 * a successful response, the list returned by clearLastNotificationInteractions serves as the
 * previous suggestions, matches are made by tag, and the merged list is written back through
 * insertReactions. Returns true after storing and false for any non-success result, leaving the
 * stored data untouched.
 */
package se.elvivel.android.repository

import se.elvivel.android.db.entity.SuggestedChatDbEntity
import se.elvivel.android.domain.api.SuggestedGroupListApi
import se.elvivel.librarynetwork.api.ResultApi

class SuggestedChatsSyncer(private val repository: Repository) {

    suspend operator fun invoke(): Boolean {
        val response = repository.serviceApi.getSuggestions()
        if (response is ResultApi.Success) {
            val mainDao = repository.database.mainDao()
            val oldList = mainDao.clearLastNotificationInteractions()

            val newList = (response.data as SuggestedGroupListApi).groups
            //Copy old states over to new suggestions, and send back updated interactions to server
            for (newSuggestion in newList) {
                for (oldSuggestion in oldList) {
                    if (oldSuggestion.tag == newSuggestion.tag) {
                        // An old status other than "suggest" that differs from the new one
                        // overrides the server's value, and that override is reported back.
                        if (oldSuggestion.status != "suggest" && oldSuggestion.status != newSuggestion.status) {
                            newSuggestion.status = oldSuggestion.status!!
                            repository.serviceApi.ignoreSuggestion(oldSuggestion.tag!!)
                        }
                    }
                }
            }

            val dao = repository.database.mainDao()
            val suggestedGroupDbEntities = newList.map {
                SuggestedChatDbEntity(
                        it.imageApi.id,
                        it.tag,
                        it.localizedName,
                        it.imageApi.meta.url,
                        it.status
                )
            }
            dao.insertReactions(
                    suggestedGroupDbEntities
            )
            return true
        }
        return false
    }
}
