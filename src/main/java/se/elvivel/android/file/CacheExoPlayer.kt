/*
 * Creates ExoPlayer data source factories. URIs with the file scheme are read straight from disk,
 * and every other URI goes through a factory built around this object. That factory can reach a
 * disk cache that is created on first use under the data directory.
 */
package se.elvivel.android.file

import android.app.Application
import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import se.elvivel.android.util.extensions.ensureDirectoryExists
import java.io.File

/**
 * Builds a data source for ExoPlayer that handles file URIs directly and other URIs via cache.
 */
class CacheExoPlayer(application: Application, private val path: SupertextPath) {
	val context: Context = application

	/**
	 * Lazy, so the folders and cache database are created only on first access. SimpleCache locks
	 * its folder, so a second instance on the same folder fails.
	 */
	val cache: SimpleCache by lazy {
		val dataDir = path.dataDir
		val cacheFolder = File(dataDir, "attachments")
		cacheFolder.ensureDirectoryExists()
		val exoCacheFolder = File(cacheFolder, "exo_cache")
		exoCacheFolder.ensureDirectoryExists()
		// Least recently used entries go once the cache passes 256 MiB.
		val evictor = LeastRecentlyUsedCacheEvictor(256L * 1024 * 1024)
		val databaseProvider = StandaloneDatabaseProvider(context.applicationContext)
		SimpleCache(exoCacheFolder, evictor, databaseProvider)
	}

	fun createDataSourceFactory(uri: Uri): DataSource.Factory {
		// Only the exact scheme "file" counts as local, so content URIs and URIs with a null
		// scheme take the cache path.
		val isLocal = uri.scheme == "file"
		return if(isLocal){
			FileDataSource.Factory()
		} else {
			CacheDataSourceFactory(this)
		}
	}
}
