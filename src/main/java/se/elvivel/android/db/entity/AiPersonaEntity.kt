/*
 * Room row describing one AI persona: its id, name, description, avatar image URLs and join link;
 * Java-serializable.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity
import java.io.Serializable

@Entity
data class AiPersonaEntity(
    val personaId: String,
    val personaName: String,
    val personaDescription: String,
    val avatarUrl: String,
    val avatarThumbnailUrl: String,
    val joinLink: String
): Serializable
