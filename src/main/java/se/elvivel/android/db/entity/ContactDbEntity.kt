/*
 * Room-annotated contact record whose properties are all mutable and start as null or 0, so
 * callers fill it field by field after construction.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity

@Entity
class ContactDbEntity {
    var userStId: String? = null

    var displayName: String? = null

    var type = 0

    var lastUpdated: Long = 0

    var phoneNumber: String? = null

    var email: String? = null

    var flags = 0

    var avatarUrl: String? = null

    var avatarThumbnailUrl: String? = null

    var description: String? = null

    companion object
}
