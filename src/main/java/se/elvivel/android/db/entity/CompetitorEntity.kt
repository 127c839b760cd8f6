/*
 * Stores one competitor in a competition, with its join time, channel id and
 * competitionCompetitorKey, and compares by value.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity

import org.joda.time.DateTime

@Entity
data class CompetitorEntity (
    val id:String,
    val competitionId: String,
    val name: String,
    val joinedAt: DateTime,
    val channelId:String,
    val competitionCompetitorKey: String,
) {
    companion object{

    }
}
