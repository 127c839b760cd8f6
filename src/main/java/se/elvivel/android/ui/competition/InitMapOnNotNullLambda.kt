/*
 * Adapts the join flow for a flow builder: invoke collects it through InitMapOnNotNullCollector
 * and stays suspended while the source emits.
 */
package se.elvivel.android.ui.competition

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.ChannelMemberCommunityDbJoin

class InitMapOnNotNullLambda(
    val flow: Flow<ChannelMemberCommunityDbJoin?>,
    val model: CompetitionChannelInfoPageViewModel
) {
    suspend operator fun invoke(collector: FlowCollector<Nothing?>) {
        flow.collect(InitMapOnNotNullCollector(collector, model))
    }
}
