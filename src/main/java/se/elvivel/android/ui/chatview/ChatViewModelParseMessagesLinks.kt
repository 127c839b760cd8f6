/*
 * Scans messages on the IO dispatcher for YouTube or Spotify links and asks the link preload
 * module to build previews for them. A message qualifies only when it has no attachment, has
 * non-blank trimmed text and has no link preview already past NotChecked. Its local DB id goes
 * into the module's pending set before parsing. YouTube is tried first, then Spotify, and a
 * qualifying message with neither link has its attachments deleted.
 */
package se.elvivel.android.ui.chatview

import java.util.regex.Pattern

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import se.elvivel.android.domain.attachments.LinkPreviewType
import se.elvivel.android.domain.message.Message

internal suspend fun ChatViewModel.parseMessagesLinks(messages: MutableList<Message>) = withContext(Dispatchers.IO) {

    for (m in messages) {
        val linkChecked = m.hasLinkAttachment() && m.asLink().previewType != LinkPreviewType.NotChecked
        if (!m.hasAttachment() && m.getTrimmedText().isNotBlank() && !linkChecked) {
            // Skip messages whose local id is already pending, so one message is not parsed twice.
            if (messageLinkPreloadModule.pendingMessageIds.contains(m.messageIds.localDbId)) continue
            messageLinkPreloadModule.pendingMessageIds.add(m.messageIds.localDbId)
            // Is there a YouTube link?
            val youtubePattern = Pattern.compile("((?:https?:)?//)?((?:www|m)\\.)?((?:youtube(?:-nocookie)?\\.com|youtu.be))(/(?:[\\w\\-]+\\?v=|embed/|v/)?)([\\w\\-]+)(\\S+)", Pattern.CASE_INSENSITIVE)
            val youtubeLinkMatcher = youtubePattern.matcher(m.getTrimmedText())
            // Only the first match is used, and group() returns the whole matched text.
            val youtubeLink = if (youtubeLinkMatcher.find()) youtubeLinkMatcher.group() else null
            if (youtubeLink != null) {
                messageLinkPreloadModule.parseYoutube(youtubeLink, m)
                continue
            }
            // Is there a Spotify link?
            val spotifyPattern = Pattern.compile("(spotify:([\\S]+)|https://[a-z]+\\.spotify\\.com/([\\S]+))", Pattern.CASE_INSENSITIVE)
            val spotifyLinkMatcher = spotifyPattern.matcher(m.getTrimmedText())
            val spotifyLink = if (spotifyLinkMatcher.find()) spotifyLinkMatcher.group() else null
            if (spotifyLink != null) {
                val spotifyLinkFiltered = spotifyLink.replace("https://", "")
                val splitType = if (spotifyLinkFiltered.contains(":")) ":" else "/"
                val splits = spotifyLinkFiltered.split(splitType)
                // Links with fewer than three parts get no preview and keep their attachments.
                if(splits.size >= 3) {
                    // abc?si=x becomes abc, and text without ? is kept whole.
                    val spotifyId = splits[2].substringBefore("?", splits[2])
                    // The second part picks the media kind, and the last argument says whether the
                    // link was a colon URI.
                    when (splits[1]) {
                        "artist" -> messageLinkPreloadModule.getSpotifyArtist(spotifyId, spotifyLink, m, splitType == ":")
                        "album" -> messageLinkPreloadModule.getSpotifyAlbum(spotifyId, spotifyLink, m, splitType == ":")
                        "track" -> messageLinkPreloadModule.getSpotifyTrack(spotifyId, spotifyLink, m, splitType == ":")
                        "playlist" -> messageLinkPreloadModule.getSpotifyPlaylist(spotifyId, spotifyLink, m, splitType == ":")
                        else -> messageLinkPreloadModule.deleteAttachmentsForMessage(m)
                    }
                }
                // This skips the deletion below even when the Spotify link was too short to use.
                continue
            }
            // NO LINK WAS FOUND, REMOVE ATTACHMENTS FOR ITEM
            messageLinkPreloadModule.deleteAttachmentsForMessage(m)
        }
    }
}
