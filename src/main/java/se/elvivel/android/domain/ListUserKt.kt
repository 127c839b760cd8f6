/*
 * Joins nicknames with ", ". Past 30 characters, it cuts at the first comma at index 27 or later
 * and adds "...". If there is no such comma, the full text is kept.
 */
package se.elvivel.android.domain

import se.elvivel.android.domain.user.User

fun Map<Long, User>.getUsernamesList(): String {
    var usernames = values.joinToString(", ") { it.chatNickname }
    if (usernames.length > 30) {
        val index = usernames.indexOf(',', startIndex = 27)
        if (index != -1) {
            usernames = usernames.substring(0, index)
            usernames += "..."
        }
    }
    return usernames
}
