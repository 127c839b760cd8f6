/*
 * Links a competitor id to a competition id. As a plain class, two instances with the same ids are
 * not equal.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity

@Entity
class CompetitionCompetitorEntity (

    val competitorId: String,
    val competitionId:String
){
    companion object{

    }
}
