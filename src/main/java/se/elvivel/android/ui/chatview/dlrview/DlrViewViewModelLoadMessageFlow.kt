/*
 * Adapts the upstream MessageUsersDlr flow into a flow of row lists: each collect starts a fresh
 * upstream collection and routes every value through a new DlrViewViewModelLoadMessageCollector.
 */
package se.elvivel.android.ui.chatview.dlrview

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.MessageUsersDlr

class DlrViewViewModelLoadMessageFlow(
    private val upstream: Flow<MessageUsersDlr>,
    private val viewModel: DlrViewViewModel
) : Flow<List<DlrViewViewModel.DlrRowData>> {

    override suspend fun collect(collector: FlowCollector<List<DlrViewViewModel.DlrRowData>>) {
        upstream.collect(DlrViewViewModelLoadMessageCollector(collector, viewModel))
    }

}
