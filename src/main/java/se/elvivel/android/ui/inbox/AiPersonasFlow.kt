/*
 * Wraps a flow of AI persona entities and turns each list into at most three suggestion items. As
 * a side effect, each emission updates the view model's isFirstResume and showAiPersonaSuggestions
 * flags before the items are passed on.
 */
package se.elvivel.android.ui.inbox

import android.net.Uri
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.AiPersonaEntity

internal class StateFlowAiPersonas(
    private val upstream: Flow<List<AiPersonaEntity>>,
    private val viewModel: InboxViewModel,
) : Flow<List<SuggestedItemAiPersona>> {

    override suspend fun collect(collector: FlowCollector<List<SuggestedItemAiPersona>>) {
        upstream.collect { it ->
            val mapped = it.take(3).map { entity ->
                SuggestedItemAiPersona(
                    Uri.parse(entity.avatarThumbnailUrl),
                    entity.personaName,
                    suggestedAiPersona = entity
                )
            }

            // Suggestions show only while isFirstResume is true, tab 0 is current and at least one
            // item exists. After any emission fails this check, isFirstResume is false, and
            // nothing in this flow sets it back.
            if (viewModel.isFirstResume && (viewModel.currentTab == 0) && mapped.isNotEmpty()) {
                viewModel.isFirstResume = true
                viewModel.showAiPersonaSuggestions.value = true
            } else {
                viewModel.isFirstResume = false
                viewModel.showAiPersonaSuggestions.value = false
            }

            collector.emit(mapped)
        }
    }
}
