/*
 * Merges incoming per-key progress values into one map, where a later value replaces an earlier
 * one for the same key, then publishes a HashMap snapshot through progressFlow.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.MutableStateFlow

class DownloadProgressModule {

    val progressMap = LinkedHashMap<String, Long>()
    val progressFlow: MutableStateFlow<Map<String, Long>> = MutableStateFlow(LinkedHashMap())

    fun updateProgress(progressUpload: LinkedHashMap<String, Long>) {
        progressMap.putAll(progressUpload)

        // Force a new emit to observers
        progressFlow.value = HashMap(progressMap)

    }

}
