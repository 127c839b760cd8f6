/*
 * Supplies ExoPlayer with data sources that read media from the player's cache, fetch missing
 * ranges through the default upstream source using an app-name user agent, and write what they
 * fetch back into the cache.
 */
package se.elvivel.android.file

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import se.elvivel.android.R

class CacheDataSourceFactory(private val player: CacheExoPlayer) : DataSource.Factory {
    override fun createDataSource(): DataSource {
        // Blocking makes a read wait while another reader holds the same cached range, and after a
        // cache error the request bypasses the cache instead of failing.
        return CacheDataSource(
            /* cache = */ player.cache,
            /* upstreamDataSource = */ DefaultDataSourceFactory(
                player.context,
                Util.getUserAgent(player.context, player.context.getString(R.string.app_name))
            ).createDataSource(),
            /* cacheReadDataSource = */ FileDataSource(),
            /* cacheWriteDataSink = */ CacheDataSink(player.cache, CacheDataSink.DEFAULT_FRAGMENT_SIZE),
            /* flags = */ CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
            /* eventListener = */ null
        )
    }
}
