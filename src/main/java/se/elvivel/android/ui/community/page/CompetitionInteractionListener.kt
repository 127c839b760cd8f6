/*
 * Receives the item of a tapped competition entry row; header rows send nothing.
 */
package se.elvivel.android.ui.community.page

interface CompetitionInteractionListener {
    fun onCompetitionClick(competitionItem: CompetitionItem)
}
