package se.elvivel.android.db.entity

import androidx.room.Entity

import org.joda.time.DateTime

/**
 * Being a data class, equality and hashing cover all six properties. Two reactions that differ
 * only in setAt or previouslySeen are unequal.
 */
@Entity
data class ReactionEntity(
    val chatStId: String,
    val userStId: String,
    val messageStId: String,
    val reaction: String,
    val setAt: DateTime,
    val previouslySeen: Boolean
)
