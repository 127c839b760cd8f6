/*
 * Each call returns a new array filled with nulls, one slot per flow.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow

class InboxFlowsArrayFactory(private val flows: Array<Flow<Any?>>) : () -> Array<Any?> {
    override operator fun invoke(): Array<Any?> = arrayOfNulls<Any>(flows.size)
}
