/*
 * Pairs an ApiListMessages value with a members list of unspecified element type.
 */
package se.elvivel.android.communication.model

data class ApiAdminLogsListResult(
        val apiListMessages: ApiListMessages,
        val members: List<*>)
