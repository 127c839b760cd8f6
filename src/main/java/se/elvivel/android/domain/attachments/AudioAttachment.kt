/*
 * Audio attachment that combines optional server data, a local file, a voice flag and a duration,
 * and derives display text from them. Server data supplies the id, link, thumbnail and music tags.
 * hasMetadata drives both isMusic and the naming rules in getDisplayName. Equality and hashing
 * cover every constructor field plus the type name.
 */
package se.elvivel.android.domain.attachments

import android.content.Context
import se.elvivel.android.R
import se.elvivel.android.file.SupertextFile
import se.elvivel.android.util.extensions.isNotNullOrBlank
import java.io.Serializable

open class AudioAttachment(
    val serverData: AudioServerData?,
    val isVoice: Boolean,
    val duration: Long,
    override val file: SupertextFile?
) : Attachment, AttachmentFile, AttachmentThumbnail {

    override val type = AttachmentType.AUDIO

    val isVoiceMessage: Boolean
        get() = isVoice

    /** No played state is stored for an attachment, so audio stays saveable and shareable. */
    val isPlayed: Boolean = false

    override fun getAttachmentId(): Long? {
        return serverData?.attachmentId
    }

    override fun getLink(): String? {
        return serverData?.link
    }

    override fun getSupertextFile() = file

    override fun getThumbnail(): MessageImage? {
        return serverData?.thumbnail
    }

    override fun getPreviewImage(): MessageImage? {
        return null
    }

    /**
     * True only when server data exists and at least one of title, album, genre or artist has
     * non-blank text; year is not consulted.
     */
    fun hasMetadata(): Boolean {
        return serverData?.let {
            it.title.isNotNullOrBlank() ||
                    it.album.isNotNullOrBlank() ||
                    it.genre.isNotNullOrBlank() ||
                    it.artist.isNotNullOrBlank()
        } ?: false
    }

    /** Audio with any music metadata counts as music. */
    fun isMusic() = hasMetadata()

    /**
     * Applies the first rule that fits: tags, then the voice flag, then a defined file name, else
     * null. Artist "A" with title "T" gives the emoji followed by "A - T", and a blank title
     * leaves just "A". The file-name branch reads requiredFile, which throws when file is null.
     */
    fun getDisplayName(context: Context): String? {
        return if (hasMetadata()) {
            val emoji = type.getEmoji()
            // hasMetadata returned true, so serverData is non-null here, and after the !! the next
            // line can use it without another check.
            val artist = serverData!!.artist
            val title = serverData.title
            val seq = arrayOf(artist, title)
            "$emoji ${seq.filter { it.isNotNullOrBlank() }.joinToString(" - ")}"
        } else if (isVoice) {
            context.getString(R.string.audio_voice_message)
        } else if (requiredFile.definedFileName.isNotNullOrBlank()) {
            "${type.getEmoji()} ${requiredFile.definedFileName}"
        } else {
            null
        }
    }

    /**
     * Server-side details of an uploaded audio file. year takes part in neither equals, hashCode
     * nor toString, so values that differ only by year compare equal.
     */
    class AudioServerData(
        val attachmentId: Long,
        val link: String,
        val thumbnail: MessageImage?,
        val title: String?,
        val album: String?,
        val genre: String?,
        val artist: String?,
        val year: String? = null
    ) : Serializable {

        val cover: MessageImage?
            get() = thumbnail

        override fun hashCode(): Int {
            var result = attachmentId.hashCode()
            result = 31 * result + link.hashCode()
            result = 31 * result + (thumbnail?.hashCode() ?: 0)
            result = 31 * result + (title?.hashCode() ?: 0)
            result = 31 * result + (album?.hashCode() ?: 0)
            result = 31 * result + (genre?.hashCode() ?: 0)
            result = 31 * result + (artist?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "AudioServerData(attachmentId=$attachmentId, link=$link, thumbnail=$thumbnail, title=$title, album=$album, genre=$genre, artist=$artist)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AudioServerData) return false

            if (attachmentId != other.attachmentId) return false
            if (link != other.link) return false
            if (thumbnail != other.thumbnail) return false
            if (title != other.title) return false
            if (album != other.album) return false
            if (genre != other.genre) return false
            if (artist != other.artist) return false

            return true
        }
    }

    /**
     * Compares every constructor field and also the type, so instances differ if a subclass
     * overrides type.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AudioAttachment) {
            return false
        }

        if (serverData != other.serverData) return false
        if (isVoice != other.isVoice) return false
        if (duration != other.duration) return false
        if (file != other.file) return false

        if (type != other.type) {
            return false
        }

        return true
    }

    /**
     * Builds the hash with the 31-multiplier pattern. 1231 and 1237 are the values
     * Boolean.hashCode uses, and the xor with the upper 32 bits folds the Long duration the way
     * Long.hashCode does.
     */
    override fun hashCode(): Int {
        var result = serverData?.hashCode() ?: 0
        result *= 31
        result += if (isVoice) 1231 else 1237
        result *= 31
        result += (duration xor (duration ushr 32)).toInt()
        result *= 31
        result += file?.hashCode() ?: 0
        result *= 31
        result += type.typeName.hashCode()
        return result
    }
}
