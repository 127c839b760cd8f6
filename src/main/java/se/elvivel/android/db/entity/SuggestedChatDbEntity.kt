package se.elvivel.android.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One suggested group chat (table suggestion); idRow 0 lets SQLite give the row id. */
@Entity
class SuggestedChatDbEntity(
    var imageId: Long,
    var tag: String?,
    var name: String?,
    var imageUrl: String?,
    var status: String?,
    @PrimaryKey(autoGenerate = true)
    var idRow: Long = 0,
) {
    // The names SuggestedChat reads the tag, the name and the image by.
    val key: String? get() = tag
    val title: String? get() = name
    val avatarUrl: String? get() = imageUrl
}
