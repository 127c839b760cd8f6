/*
 * Callbacks the upload service invokes with percentage progress and the final result.
 */
package se.elvivel.android.ui.competition

import se.elvivel.librarynetwork.api.ResultApi

interface UploadProgressListener {
    fun onUploadProgress(progress: Int)
    fun onUploadFinished(result: ResultApi<*>)
}
