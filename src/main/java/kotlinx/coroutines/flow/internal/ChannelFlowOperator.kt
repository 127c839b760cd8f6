/*
 * Base for operators over an upstream flow stored in l. When j is -3, b tries to avoid the
 * superclass path: it collects directly if adding i leaves the context unchanged, or keeps the
 * current interceptor if it matches. Otherwise super.b runs, and h passes a SendingCollector over
 * the producer scope to the abstract l.
 */
package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.b
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

internal abstract class ChannelFlowOperator<S, T>(
    i: Int,
    context: CoroutineContext,
    bufferOverflow: BufferOverflow,
    flow: Flow<S>
) : ChannelFlow<T>(context, i, bufferOverflow) {
    @JvmField
    val l: Flow<S> = flow

    final override suspend fun b(flowCollector: FlowCollector<T>) {
        if (j == -3) {
            val context = coroutineContext
            val newContext = context + i
            // Nothing changes: collect the upstream right here
            if (newContext == context) {
                l(flowCollector)
                return
            }
            // Same interceptor: switch to the new context without dispatching
            if (newContext[ContinuationInterceptor] == context[ContinuationInterceptor]) {
                val context2 = coroutineContext
                // Collectors that only send or do nothing pass through unchanged, and any other
                // collector is wrapped together with the caller's context.
                val collector = if (flowCollector !is SendingCollector<*> && flowCollector !is NopCollector) {
                    UndispatchedContextCollector(flowCollector, context2)
                } else {
                    flowCollector
                }
                a(newContext, collector, b(newContext)) { l(it) }
                return
            }
        }
        // Reached when j is not -3 or the interceptors differ, so the superclass handles
        // collection.
        super.b(flowCollector)
    }

    final override suspend fun h(producerScope: ProducerScope<T>) {
        l(SendingCollector(producerScope))
    }

    abstract suspend fun l(flowCollector: FlowCollector<T>)

    final override fun toString(): String {
        return "$l -> ${super.toString()}"
    }
}
