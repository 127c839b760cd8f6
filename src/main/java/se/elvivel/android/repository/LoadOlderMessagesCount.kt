/*
 * Returns how many entries the given ApiListMessages holds in its messages list.
 */
package se.elvivel.android.repository

import se.elvivel.android.communication.model.ApiListMessages

class LoadOlderMessagesCount {
    suspend operator fun invoke(messages: ApiListMessages): Int {
        return messages.messages.size
    }

}
