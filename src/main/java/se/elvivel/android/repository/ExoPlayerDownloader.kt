package se.elvivel.android.repository

import android.app.Application
import android.content.Context
import android.util.Log
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import se.elvivel.android.R
import se.elvivel.android.file.CacheExoPlayer
import se.elvivel.android.util.Logcat
import java.io.IOException

class ExoPlayerDownloader(private val context: Application, private val cacheExoPlayer: CacheExoPlayer): TransferListener {
    var isCancelled: Boolean = false

    /**
     * Must be set before a transfer. At 0, the percentage is Int.MAX_VALUE once bytes arrive, and
     * 0 before that.
     */
    var totalBytes: Long=0
    var cachedBytes = 0L
    var networkBytes = 0L
    var progressListener: ((percentage: Int) -> Unit)? = null
    var lastPercent = 0

    override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        Log.d("TransferListener", "<<<<Transfer is starting isNetwork=$isNetwork")
    }

    override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        // Passes 0 bytes, so the percentage is recomputed without adding to the counts.
        reportProgress(0,isNetwork)
        Log.d("TransferListener", "<<<<Transfer has ended isNetwork=$isNetwork")
    }

    /**
     * Bytes are counted by origin, but both count toward progress.
     */
    override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytesTransferred: Int) {
        if (isNetwork){
            networkBytes+=bytesTransferred

        } else{
            cachedBytes+=bytesTransferred

        }
        reportProgress(bytesTransferred,isNetwork)

    }

    fun reportProgress(bytesTransferred: Int,isNetwork: Boolean) {
        // Cache and network bytes count alike, e.g. 100 * (300 + 200) / 1000 = 50.
        val percentComplete = (100f * (networkBytes + cachedBytes) / totalBytes).toInt()
        // The listener fires only when the whole percentage changes.
        if (percentComplete != lastPercent) {
            progressListener?.invoke(percentComplete)
            lastPercent = percentComplete
        }

        Logcat.log("[TransferListener] previousPercent:$lastPercent | percentComplete:$percentComplete | bytesTransferred:$bytesTransferred | isNetwork:$isNetwork")
    }

    class CancelDownloadException : IOException("File download canceled")

    override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        Log.d("TransferListener", "<<<<Initializing isNetwork=$isNetwork")
    }

    /**
     * Each call builds a new source over the shared cache and registers this listener on it, so
     * reads drive progress.
     */
    fun buildCacheDataSource(): CacheDataSource {
        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
        httpDataSourceFactory.setUserAgent(Util.getUserAgent(context,context.getString(R.string.app_name)))
        val itemDataSourceFactory = DefaultDataSource.Factory(context , httpDataSourceFactory)
        val itemDataSource = itemDataSourceFactory.createDataSource()

        // cache.value must be a SimpleCache or the cast throws. Cache files are written in 20 *
        // 1024 = 20480 byte fragments.
        val dataSinkFactory = CacheDataSink(cacheExoPlayer.cache.value as SimpleCache, 20 * 1024)
        // Flags 0 turns on no optional CacheDataSource behaviour. The event listener only logs.
        return CacheDataSource(cacheExoPlayer.cache.value as SimpleCache,itemDataSource,FileDataSource(false),dataSinkFactory,0, object: CacheDataSource.EventListener{
            override fun onCachedBytesRead(cacheSizeBytes: Long, cachedBytesRead: Long) {
                Log.d("onCachedBytesRead", "<<<<Cache read? Yes, (byte read) $cachedBytesRead (cache size) $cacheSizeBytes")
            }

            override fun onCacheIgnored(reason: Int) {
                Log.e("onCacheIgnored", "<<<<Cache ignored. Reason = $reason")
            }
        }).apply { addTransferListener(this@ExoPlayerDownloader) }
    }

}
