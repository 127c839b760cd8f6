/*
 * Runs queued file downloads and media cache fills in the background, one of each at a time, and
 * reports the progress of every queued entry through progressModule. enqueueDownload adds to
 * downloadQueue, and processQueue starts the first entry it finds by launching downloadMedia in
 * this IO scope. Each finished download removes itself and calls processQueue again, so the queue
 * drains as a chain. When no download can start, processQueue takes a cacheQueue entry instead and
 * fills the player cache with CacheWriter, chaining the same way from completeDownload.
 * currentDownload and currentCache act as busy flags that stop a second download or a second cache
 * fill from starting.
 */
package se.elvivel.android.file

import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.cache.CacheWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import se.elvivel.android.R
import se.elvivel.android.communication.FileToCache
import se.elvivel.android.communication.FileToDownload
import se.elvivel.android.communication.api2.DownloadInterceptor
import se.elvivel.android.communication.api2.DownloadManagerServiceApi
import se.elvivel.android.repository.DownloadProgressModule
import se.elvivel.android.repository.ExoPlayerDownloader
import se.elvivel.android.util.Logcat
import se.elvivel.android.util.extensions.deleteFile
import se.elvivel.android.util.extensions.ensureFileExists
import se.elvivel.android.util.extensions.copyToFile
import se.elvivel.librarynetwork.api.ResultApi
import java.io.IOException

class SupertextDownloadManager(
    val downloadManagerServiceApi: DownloadManagerServiceApi,
    val downloadInterceptor: DownloadInterceptor,
    val exoPlayerDownloader: ExoPlayerDownloader,
    val progressModule: DownloadProgressModule
) : CoroutineScope {

    /**
     * Every launch here runs on the IO dispatcher as a child of this one Job, unless the launch
     * names another dispatcher such as Main.
     */
    override val coroutineContext = Dispatchers.IO + Job()

    /**
     * Keyed by downloadId, so a repeated id is ignored. HashMap iteration order is not insertion
     * order, so the next download picked is not necessarily the oldest.
     */
    private val downloadQueue = HashMap<String, FileToDownload>()
    private val cacheQueue = HashMap<String, FileToCache>()
    /**
     * Set when processQueue launches a download and cleared when that download ends. While it is
     * set, processQueue starts no other download.
     */
    internal var currentDownload: FileToDownload? = null
    private var currentCache: FileToCache? = null
    internal var downloadJob: Job? = null

    suspend fun downloadMedia(download: FileToDownload) {
        // The interceptor holds a single callback that is replaced on each call, so its progress
        // values go to the download now running.
        downloadInterceptor.onProgress = {
            download.progress = it
            publishProgress()
        }
        try {
            when (val response = downloadManagerServiceApi.download(download.source.toString())) {
                is ResultApi.Success -> {
                    val file = download.destination
                    file.ensureFileExists()
                    (response.data as ResponseBody).byteStream().copyToFile(file)
                    // Cleared before the completion callback runs, so a download is no longer
                    // marked busy once its file is written.
                    currentDownload = null

                    download.progress = 100
                    // On the main thread, as the video path completes: the callbacks set LiveData values.
                    withContext(Dispatchers.Main) { download.onCompleted?.invoke(download) }
                }
                is ResultApi.Failure -> {
                    currentDownload = null
                    // For example, error code 404 reports file not found, while any other code,
                    // such as 500, reports the generic download error.
                    when (response.apiRequestException.errorCode) {
                        404 -> {
                            download.reportProgress(R.string.util_error_file_not_found)
                        }
                        else -> {
                            download.reportProgress(R.string.util_error_file_download)
                        }
                    }
                }
                is ResultApi.NetworkError -> {
                    currentDownload = null
                    download.reportProgress(R.string.util_error_file_no_connection)
                }
                // A download without a body is a failed download.
                is ResultApi.SuccessEmpty -> {
                    currentDownload = null
                    download.reportProgress(R.string.util_error_file_download)
                }
            }

        } catch (e: IOException) {
            e.printStackTrace()
            currentDownload = null
            download.reportProgress(R.string.util_error_file_download)
            // The partly written file is deleted so that the size check in processQueue does not
            // treat it as a finished download.
            download.destination.deleteFile()
        }
        // Runs after every outcome. It publishes while the entry is still queued, then removes the
        // entry and starts the next queued item.
        publishProgress()
        removeFromQueue(download)
        processQueue()
    }

    /**
     * Progress is set to 100 and published before the entry is removed, so the last map sent shows
     * the entry as finished. An unknown id only republishes.
     */
    fun cancelDownload(downloadId: String) {
        downloadQueue[downloadId]?.let { it.progress = 100 }
        publishProgress()

        synchronized(downloadQueue) {
            downloadQueue.remove(downloadId)
        }
    }

    /**
     * A duplicate id is neither added nor published, but processQueue still runs.
     */
    fun enqueueDownload(download: FileToDownload) {
        synchronized(downloadQueue) {
            if (downloadQueue.containsKey(download.downloadId).not()) {
                downloadQueue[download.downloadId] = download
                publishProgress()
            }
        }
        Logcat.debug("[DC] download.processDownloadQueue")
        processQueue()
    }

    /**
     * Returns the live map itself, so entries put into it are what processQueue later takes.
     */
    fun getCacheQueue(): HashMap<String, FileToCache> = cacheQueue

    fun onCacheQueueChanged() = publishProgress()

    fun processCacheQueue() = processQueue()

    /**
     * The lock on this manager stops two callers from both seeing currentDownload as null and
     * starting two downloads.
     */
    @Synchronized
    internal fun processQueue() {
        val first = synchronized(downloadQueue) { downloadQueue.values.firstOrNull() }
        // The else branch also runs while a download is in flight, so one cache fill can run
        // alongside one download.
        if (first != null && currentDownload == null) {
            val download = first

            // Skip files that are already fully present on disk
            if (download.destination.exists() && download.destination.length() > 0) {
                // Example: with expectedSize 500, a 500-byte file is skipped but a 300-byte file
                // is downloaded again. With no expectedSize, any non-empty file is skipped.
                if (download.expectedSize == null || download.destination.length() == download.expectedSize) {
                    removeFromQueue(download)
                    publishProgress()
                    // Recurses to try the next entry. The lock is re-entrant, so the same thread
                    // can take it again.
                    processQueue()
                    return
                }
            }

            currentDownload = download
            downloadJob = launch {
                downloadMedia(download)
            }
        } else if (currentCache == null) {
            // Returns with nothing to do when no cache entry is waiting.
            val cache = synchronized(cacheQueue) { cacheQueue.values.firstOrNull() } ?: return
            currentCache = cache
            launch {

                // Called once for either outcome. Its work moves to the main thread and ends by
                // calling processQueue to take the next entry.
                fun completeDownload(error: Exception?) {
                    currentCache = null
                    // On failure, currentCache is cleared and the entry is removed from cacheQueue.
                    launch(Dispatchers.Main) {
                        if (error == null) cache.progress = 100
                        publishProgress()
                        synchronized(cacheQueue) {
                            cacheQueue.remove(cache.downloadId)
                        }
                        processQueue()
                    }
                }

                exoPlayerDownloader.progressListener = {
                    cache.progress = it
                    publishProgress()
                }

                try {
                    val dataSpec = DataSpec(Uri.parse(cache.source.toString()))
                    // cache() blocks this IO coroutine until the whole resource has been read into
                    // the cache. Progress arrives through exoPlayerDownloader.progressListener,
                    // not through the empty callback passed here.
                    val cacheWriter = CacheWriter(exoPlayerDownloader.buildCacheDataSource(), dataSpec, null) { _, _, _ -> }
                    cacheWriter.cache()
                    completeDownload(null)
                } catch (e: IOException) {
                    e.printStackTrace()
                    completeDownload(e)
                } finally {
                    // Reset for both outcomes, so the next cache fill does not begin with this
                    // fill's lastPercent.
                    exoPlayerDownloader.lastPercent = 0
                }
            }
        }
    }

    private fun removeFromQueue(download: FileToDownload) {
        synchronized(downloadQueue) {
            downloadQueue.remove(download.downloadId)
        }
    }

    private fun publishProgress() {
        // Sends two fresh snapshots, first the downloads and then the cache entries, each mapping
        // an id to its progress as a Long.
        progressModule.updateProgress(downloadQueue.mapValuesTo(LinkedHashMap()) { it.value.progress.toLong() })
        progressModule.updateProgress(cacheQueue.mapValuesTo(LinkedHashMap()) { it.value.progress.toLong() })
    }

    /**
     * A function object that writes a progress value into its download and republishes.
     */
    private class VideoProgressListener(
        private val download: FileToDownload,
        private val manager: SupertextDownloadManager
    ) : (Int) -> Unit {
        override fun invoke(progress: Int) {
            download.progress = progress
            manager.publishProgress()
        }
    }

    private class VideoCompletionListener(
        private val download: FileToDownload,
        private val manager: SupertextDownloadManager
    ) : (Exception?) -> Unit {
        override fun invoke(error: Exception?) {
            // Cleared at once on the calling thread. On success, the progress update, callback,
            // removal and next processQueue call all run on the main thread.
            manager.currentDownload = null
            if (error == null) {
                manager.launch(Dispatchers.Main) {
                    download.progress = 100
                    download.onCompleted?.invoke(download)

                    manager.publishProgress()
                    manager.removeFromQueue(download)
                    manager.processQueue()
                }
            } else {
                // A CancelDownloadException reports nothing. Any other error reports no
                // connection, and every error deletes the destination file.
                if (error is ExoPlayerDownloader.CancelDownloadException == false) {
                    manager.launch(Dispatchers.Main) {
                        download.reportProgress(R.string.util_error_file_no_connection)
                        manager.publishProgress()
                    }
                }

                if (download.destination.exists()) {
                    download.destination.delete()
                }
            }
        }
    }
}
