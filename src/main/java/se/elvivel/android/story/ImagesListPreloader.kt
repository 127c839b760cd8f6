/*
 * Downloads and decodes a list of image URLs through Glide in parallel on background threads, then
 * runs a callback on the main thread once every load has finished or failed. Each URL becomes its
 * own async job, and failures are logged rather than rethrown, so one bad URL never stops the
 * callback.
 */
package se.elvivel.android.story

import android.content.Context

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext

class ImagesListPreloader(private val context: Context) {

    /**
     * Every preload launches here, on the IO dispatcher, so the blocking Glide calls stay off the
     * main thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    fun preloadImages(urls: List<String>, callback: () -> Unit) {
        scope.launch {
            supervisorScope {
                // One deferred per URL; an empty list leaves nothing to await, so the callback
                // runs straight away.
                val jobs = urls.map { url ->
                    async {
                        withContext(Dispatchers.IO) {
                            try {
                                val target = Glide.with(context)
                                    .asBitmap()
                                    .load(url)
                                    .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                try {
                                    // Blocks this IO thread until Glide finishes decoding the
                                    // bitmap at its original size, or throws.
                                    target.get()
                                } finally {
                                    // Runs even when get throws, so the request target is released
                                    // either way.
                                    Glide.with(context).clear(target)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                // A failed URL yields null instead of an exception, so awaitAll
                                // still completes.
                                null
                            }
                        }
                    }
                }
                jobs.awaitAll()

                // All images are preloaded
                withContext(Dispatchers.Main) {
                    callback()
                }
            }
        }
    }
}
