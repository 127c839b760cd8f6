/*
 * Builds link previews for a message by looking up a Spotify album, artist, playlist or track, or
 * a YouTube video, through the service APIs. When a lookup succeeds, the result is written with
 * db.mainDao().insertMessageFull, keyed by the message's localDbId. The one piece of shared state
 * is pendingMessageIds: on a NetworkError, each lookup removes the message's id from it. Only the
 * first image or item of a response is used. Missing image sizes are stored as 0.
 */
package se.elvivel.android.repository

import android.util.Base64
import java.util.regex.Matcher
import java.util.regex.Pattern
import se.mitarix.utils.AppSP
import se.elvivel.android.communication.api2.GoogleServiceApi
import se.elvivel.android.communication.api2.SpotifyServiceApi
import se.elvivel.android.db.StDb
import se.elvivel.android.domain.message.Message
import se.elvivel.librarynetwork.api.ResultApi

class MessageLinkPreloadModule(
    private val googleServiceApi: GoogleServiceApi,
    private val spotifyServiceApi: SpotifyServiceApi,
    private val db: StDb,
    appSp: AppSP,
) {
    /**
     * Public and mutable, so callers can fill this set. Code in this class only removes from it,
     * and only when a lookup ends in a NetworkError.
     */
    val pendingMessageIds: MutableSet<Long> = mutableSetOf()
    /**
     * These three fragments are joined in the order A, B, C inside parseYoutube. Changing the
     * order changes the key, because the joined string is reversed before decoding.
     */
    private val keyPartA = "RhzZMZ_EWfZ0c"
    private val keyPartB = "EVHRKZlcLl_2S5QEb1M"
    private val keyPartC = "GZC9kSKN2aP50Q5N_VY6lUQ"

    suspend fun getSpotifyAlbum(id: String, url: String, message: Message, simpleUrl: Boolean) {
        // Failure and SuccessEmpty leave both the set and the database untouched. Only
        // NetworkError removes the pending id, and only Success writes a preview.
        when (val response = spotifyServiceApi.getAlbum(id)) {
            is ResultApi.Failure, is ResultApi.SuccessEmpty -> {}
            is ResultApi.NetworkError -> pendingMessageIds.remove(message.messageIds.localDbId)
            is ResultApi.Success -> {
                val album = response.data

                // Nothing is stored when the album has no images, because the preview needs
                // images[0]. When simpleUrl is true, Spotify's own external link replaces the url
                // that was passed in.
                if (!album.images.isNullOrEmpty()) {
                    db.mainDao().insertMessageFull(
                        title = album.name,
                        description = album.artists.joinToString(", ") { artist -> artist.name },
                        image = album.images[0].url,
                        type = "music.album",
                        mediaWidth = album.images[0].width ?: 0,
                        mediaHeight = album.images[0].height ?: 0,
                        url = if (simpleUrl) album.externalUrl.externalUrl else url,
                        message.messageIds.localDbId
                    )
                }
            }
        }
    }

    suspend fun getSpotifyArtist(id: String, url: String, message: Message, simpleUrl: Boolean) {
        when (val response = spotifyServiceApi.getArtist(id)) {
            is ResultApi.Failure, is ResultApi.SuccessEmpty -> {}
            is ResultApi.NetworkError -> pendingMessageIds.remove(message.messageIds.localDbId)
            is ResultApi.Success -> {
                val artist = response.data

                // Artists are stored with type "music.song", the same type as tracks. The
                // description joins the genres, so ["pop", "rock"] becomes "pop, rock".
                if (!artist.images.isNullOrEmpty()) {
                    db.mainDao().insertMessageFull(
                        title = artist.name,
                        description = artist.genres.joinToString(", "),
                        image = artist.images[0].url,
                        type = "music.song",
                        mediaWidth = artist.images[0].width ?: 0,
                        mediaHeight = artist.images[0].height ?: 0,
                        url = if (simpleUrl) artist.externalUrl.externalUrl else url,
                        message.messageIds.localDbId
                    )
                }
            }
        }
    }

    suspend fun getSpotifyPlaylist(id: String, url: String, message: Message, simpleUrl: Boolean) {
        // The fields filter limits the response to the images, name, description and external link.
        when (val response = spotifyServiceApi.getPlaylist(
            id,
            fields = "images(url,height,width),name,description,external_urls"
        )) {
            is ResultApi.Failure, is ResultApi.SuccessEmpty -> {}
            is ResultApi.NetworkError -> pendingMessageIds.remove(message.messageIds.localDbId)
            is ResultApi.Success -> {
                val playlist = response.data

                // The playlist description is stored exactly as Spotify returns it. The check on
                // images runs before images[0] is read, so an empty list writes nothing.
                if (!playlist.images.isNullOrEmpty()) {
                    db.mainDao().insertMessageFull(
                        title = playlist.name,
                        description = playlist.description,
                        image = playlist.images[0].url,
                        type = "music.playlist",
                        mediaWidth = playlist.images[0].width ?: 0,
                        mediaHeight = playlist.images[0].height ?: 0,
                        url = if (simpleUrl) playlist.externalUrl.externalUrl else url,
                        message.messageIds.localDbId
                    )
                }
            }
        }
    }

    suspend fun getSpotifyTrack(id: String, url: String, message: Message, simpleUrl: Boolean) {
        when (val response = spotifyServiceApi.getTrack(id)) {
            is ResultApi.Failure, is ResultApi.SuccessEmpty -> {}
            is ResultApi.NetworkError -> pendingMessageIds.remove(message.messageIds.localDbId)
            is ResultApi.Success -> {
                val track = response.data

                // A track has no images of its own, so both the image and its dimensions come from
                // the track's album.
                if (!track.album.images.isNullOrEmpty()) {
                    db.mainDao().insertMessageFull(
                        title = track.name,
                        description = track.artists.joinToString(", ") { artist -> artist.name },
                        image = track.album.images[0].url,
                        type = "music.song",
                        mediaWidth = track.album.images[0].width ?: 0,
                        mediaHeight = track.album.images[0].height ?: 0,
                        url = if (simpleUrl) track.externalUrl.externalUrl else url,
                        message.messageIds.localDbId
                    )
                }
            }
        }
    }

    suspend fun parseYoutube(url: String, message: Message) {
        val patt: Pattern = Pattern.compile(
            "(?:youtube(?:-nocookie)?\\.com/(?:[^/\\n\\s]+/\\S+/|(?:v|e(?:mbed)?)/|\\S*?[?&]v=)|youtu\\.be/)([a-zA-Z0-9_-]{11})",
            Pattern.CASE_INSENSITIVE
        )
        val mat: Matcher = patt.matcher(url)

        // find() returns the first match anywhere in the text. When there is no id, the method
        // returns before any request is made and before pendingMessageIds is touched.
        val id = if (mat.find()) mat.group(1) else null

        if (id == null)
            return

        // The fragments are concatenated, the result is reversed, and underscores are stripped.
        // The remainder is Base64-decoded into the key string that the videos request sends.
        val cryptedKey = "$keyPartA$keyPartB$keyPartC".reversed().replace("_", "")
        val key = String(Base64.decode(cryptedKey, Base64.DEFAULT))

        // Unlike the Spotify lookups, a Failure or SuccessEmpty here calls
        // deleteAttachmentsForMessage. A NetworkError only clears the pending id.
        when (val response = googleServiceApi.getVideos(
            id = id,
            part = "snippet",
            key = key
        )) {
            is ResultApi.Failure, is ResultApi.SuccessEmpty -> deleteAttachmentsForMessage(message)
            is ResultApi.NetworkError -> pendingMessageIds.remove(message.messageIds.localDbId)
            is ResultApi.Success -> {
                // An empty items list writes nothing. Otherwise the first item's localized text
                // and its "default" thumbnail are stored, with the thumbnail's width and height
                // used as given.
                if (response.data.items.isNotEmpty()) {
                    val snippet = response.data.items[0].snippet

                    db.mainDao().insertMessageFull(
                        title = snippet.localized.title,
                        description = snippet.localized.description,
                        image = snippet.thumbnails.default.url,
                        type = "video",
                        mediaWidth = snippet.thumbnails.default.width,
                        mediaHeight = snippet.thumbnails.default.height,
                        url = url,
                        message.messageIds.localDbId
                    )
                }
            }
        }
    }

    suspend fun deleteAttachmentsForMessage(message: Message) {
        // Calls deleteStoryViewer with the message's localDbId. In this class it is reached only
        // when a YouTube lookup ends in a Failure or SuccessEmpty.
        db.mainDao().deleteStoryViewer(message.messageIds.localDbId)
    }
}
