/*
 * Marks a batch of messages as favorites while keeping the total at or below 100. The stored
 * favorite count is checked first, and requests go through favoriteFlow only if the batch fits.
 * Their outcomes set two flags, and each flag posts at most one error event at the end.
 */
package se.elvivel.android.ui.chatview

import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapMerge
import se.mitarix.utils.livedata.Event
import se.elvivel.android.R
import se.elvivel.android.domain.message.Message
import se.elvivel.android.util.extensions.toMap
import se.elvivel.librarynetwork.api.ResultApi

internal suspend fun MessageActionViewModel.addToFavorite(messages: List<Message>) {
    var limitReached = false
    var networkErrorOccurred = false

    val nbFavorite = messageRepository.db.messageDao().getFavoriteCount()
    // At most 100 favorites are allowed
    if (messages.count { !it.isFavorite } + nbFavorite > 100) {
        // For example, 98 stored favorites plus 3 non-favorite messages gives 101, so no request
        // is sent.
        limitReached = true
        statsTracker.trackEvent("favorite_limit_reached", null)
    } else {
        statsTracker.trackEvent("favorite_add_message", null)
        // Up to five requests run at once, and messages already favorited are skipped here as they
        // are in the count.
        messages.asFlow().filter { !it.isFavorite }.flatMapMerge(5) {
            favoriteFlow(it)
        }.toMap().forEach { (_, response) ->
            when (response) {
                is ResultApi.Success -> {
                    // A response that arrives but is not successful is treated as reaching the
                    // limit.
                    if (!response.data.isSuccess()) {
                        limitReached = true
                    }
                }
                is ResultApi.NetworkError -> networkErrorOccurred = true
                else -> Unit
            }
        }
    }
    if (limitReached) errorMessages.postValue(Event(resourceProvider.getString(R.string.favorite_limit_reached)))
    if (networkErrorOccurred) errorMessages.postValue(Event(resourceProvider.getString(R.string.no_network)))
}
