/*
 * Wraps a flow of database joins so that MessageUsersDlrCollector converts each row before it
 * reaches the downstream collector.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.MessageChatJoin
import se.elvivel.android.db.entity.join.MessageUsersDlr

class MessageUsersDlrFlow(
        private val flow: Flow<MessageChatJoin>,
        private val dlrModule: DLRModule
) : Flow<MessageUsersDlr> {

    override suspend fun collect(collector: FlowCollector<MessageUsersDlr>) {
        flow.collect(MessageUsersDlrCollector(collector, dlrModule))
    }
}
