/*
 * The Koin recipe for SupertextDownloadManager, wiring in the download service API, the
 * interceptor, the ExoPlayer downloader and the progress module, each resolved from the scope by
 * get().
 */
package se.elvivel.android.di

import org.koin.core.definition.Definition
import se.elvivel.android.file.SupertextDownloadManager

val SupertextDownloadManagerDefinition: Definition<SupertextDownloadManager> = {
    SupertextDownloadManager(
        downloadManagerServiceApi = get(),
        downloadInterceptor = get(),
        exoPlayerDownloader = get(),
        progressModule = get(),
    )
}
