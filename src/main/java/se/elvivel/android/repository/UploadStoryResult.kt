/*
 * Closed set of upload outcomes: success, limit exceeded, or failure.
 */
package se.elvivel.android.repository

sealed class UploadStoryResult {
    object Success : UploadStoryResult()
    object LimitExceed : UploadStoryResult()
    object Failure : UploadStoryResult()
}
