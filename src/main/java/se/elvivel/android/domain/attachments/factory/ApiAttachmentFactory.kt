/*
 * Turns one attachment JSON object from the server into the matching Attachment subtype, with the
 * branch chosen by the "type" field. fromJson sends each branch through shared helpers:
 * getAttachmentId for ids, parseThumbnailSize and parseCoverImage for image sizes,
 * parseAudioDescription for track metadata, parseAudioDuration for lengths, and createFile for a
 * cache-backed SupertextFile keyed by fileCacheId. A required key that is missing makes org.json
 * throw JSONException to the caller. Data that is odd but tolerated, such as a sticker without
 * "ref_id" or a blank vCard url, is sent to ExceptionReporter and parsing goes on.
 */
package se.elvivel.android.domain.attachments.factory

import org.joda.time.DateTime
import org.json.JSONException
import org.json.JSONObject
import se.elvivel.android.domain.attachments.Attachment
import se.elvivel.android.domain.attachments.AttachmentType
import se.elvivel.android.domain.attachments.AudioAttachment
import se.elvivel.android.domain.attachments.DocumentAttachment
import se.elvivel.android.domain.attachments.Event
import se.elvivel.android.domain.attachments.EventAttachment
import se.elvivel.android.domain.attachments.EventType
import se.elvivel.android.domain.attachments.GifAttachment
import se.elvivel.android.domain.attachments.ImageAttachment
import se.elvivel.android.domain.attachments.LinkAttachment
import se.elvivel.android.domain.attachments.LinkPreviewType
import se.elvivel.android.domain.attachments.LocationAttachment
import se.elvivel.android.domain.attachments.MessageImage
import se.elvivel.android.domain.attachments.StickerAttachment
import se.elvivel.android.domain.attachments.StoryReplyAttachment
import se.elvivel.android.domain.attachments.UnknownAttachment
import se.elvivel.android.domain.attachments.VCardAttachment
import se.elvivel.android.domain.attachments.VideoAttachment
import se.elvivel.android.domain.attachments.YoPingAttachment
import se.elvivel.android.file.SupertextFile
import se.elvivel.android.file.SupportedFileType
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.util.Size
import se.elvivel.android.util.extensions.optStringOrNull

object ApiAttachmentFactory {

    /**
     * fileCacheId goes into every SupertextFile built here, and fallbackId only matters for
     * branches that call getAttachmentId on JSON without "id". The EVENT, FILE and fallback
     * branches return directly, and the others reach the final return.
     */
    @Throws(JSONException::class)
    fun fromJson(fileCacheId: Long, json: JSONObject, fallbackId: Long?): Attachment {
        // Only the IMAGE branch reassigns this, to GIF or IMAGE, before passing it to createFile.
        // Other branches pass jsonAttachmentType instead, so the EMPTY start value never reaches
        // createFile.
        var attachmentType = AttachmentType.EMPTY

        // If "type" is absent, getString throws JSONException before any branch runs.
        val jsonAttachmentType = AttachmentType.fromName(json.getString("type"))
        val attachment: Attachment = when {
            jsonAttachmentType == AttachmentType.IMAGE -> {
                // first parse id
                val id = getAttachmentId(json, fallbackId)

                // optString never returns null, so endsWith below needs no null check; a missing
                // url simply builds an ImageAttachment.
                val url = json.optString("url")
                // The full-size image keeps a null size here, and only the thumbnail built below
                // carries dimensions.
                val serverData = ImageAttachment.ImageServerData(
                    attachmentId = id,
                    image = MessageImage(
                        imageUrl = url,
                        size = null
                    )
                )

                // A url ending in "gif" yields a GifAttachment; otherwise a plain
                // ImageAttachment.
                if (url.endsWith("gif", true)) {
                    // The check ignores case, so a url ending in ".../anim.GIF" lands here, and
                    // createFile then maps GIF to SupportedFileType.GIF.
                    attachmentType = AttachmentType.GIF
                    val thumbnailImage = MessageImage(
                        imageUrl = json.optString("thumbnail"),
                        size = parseThumbnailSize(json)
                    )
                    GifAttachment(
                        serverData,
                        image = thumbnailImage,
                        file = createFile(json, attachmentType, fileCacheId)
                    )
                } else {
                    // With IMAGE, createFile picks SupportedFileType.JPEG for the cached file.
                    attachmentType = AttachmentType.IMAGE
                    val thumbnailImage = MessageImage(
                        imageUrl = json.optString("thumbnail"),
                        size = parseThumbnailSize(json)
                    )
                    ImageAttachment(
                        serverData = serverData,
                        image = thumbnailImage,
                        file = createFile(json, attachmentType, fileCacheId)
                    )
                }
            }
            jsonAttachmentType == AttachmentType.AUDIO -> {
                // Without a "metadata" object this is null, and title, album, genre, artist and
                // year below all become null.
                val audioDesc = parseAudioDescription(json)
                val attachmentId = getAttachmentId(json, fallbackId)
                // A value from "mp3" wins; when that lookup gives null, "url" is used instead.
                val url = "mp3".optStringOrNull(json) ?: json.optString("url")
                val audioServerData = AudioAttachment.AudioServerData(
                    attachmentId = attachmentId,
                    link = url,
                    thumbnail = parseCoverImage(json),
                    title = audioDesc?.title,
                    album = audioDesc?.album,
                    genre = audioDesc?.genre,
                    artist = audioDesc?.artist,
                    year = audioDesc?.year
                )
                // is_voice defaults to false when absent, and duration falls back to 0 through
                // parseAudioDuration.
                AudioAttachment(
                    serverData = audioServerData,
                    isVoice = json.optBoolean("is_voice"),
                    duration = parseAudioDuration(json),
                    file = createFile(json, jsonAttachmentType, fileCacheId)
                )
            }
            jsonAttachmentType == AttachmentType.EVENT -> {
                // optLong gives 0 when "user_id" is missing.
                val eventUserId = json.optLong("user_id")

                // "event_type" is required; a value matching no EventType apiName becomes
                // EventType.UNKNOWN instead of failing.
                val jsonEventType = json.getString("event_type")
                val eventType = EventType
                    .values()
                    .firstOrNull { it.apiName == jsonEventType } ?: EventType.UNKNOWN
                // Fields come from a nested "event" object when present, otherwise from the
                // attachment JSON itself, so targetUserId may then equal eventUserId.
                val event = (if (json.has("event"))
                    json.getJSONObject("event") else json)
                    .let { eventJson ->
                        Event.EventBuilder().run {
                            targetUserId = eventJson.optLong("user_id")
                            // timestamp is read from "image_id" and is 0 when absent.
                            timestamp = eventJson.optLong("image_id")
                            conversationName = "name".optStringOrNull(eventJson)
                            conversationDescription = "description".optStringOrNull(eventJson)
                            customText = "content".optStringOrNull(eventJson) // event custom text

                            // Newlines are stripped from "old_nickname" only; the
                            // "displayed_user_name" fallback, used when that lookup gives null, is
                            // taken as is.
                            oldName = "old_nickname".optStringOrNull(eventJson)
                                ?.replace("\n", "")
                                ?: "displayed_user_name".optStringOrNull(eventJson)
                            newName = "new_nickname".optStringOrNull(eventJson)
                                ?.replace("\n", "")
                            // Inside run, this is the builder, so Event is built from every field
                            // set above.
                            Event(this)
                        }
        }

                // Returns early, so events never get a SupertextFile.
                return EventAttachment(
                    userId = eventUserId,
                    eventType = eventType,
                    event = event
                )
            }
            jsonAttachmentType == AttachmentType.LINK -> {
                // With "audio_link_data", the preview is Audio, with cover and track metadata
                // taken from that nested object and no title or description. Otherwise it comes
                // from "metadata". With neither, linkData is null and every preview field of the
                // attachment is null.
                val linkData = if (json.has("audio_link_data"))
                    json.getJSONObject("audio_link_data").let {
                        LinkData(
                            linkTitle = null,
                            linkDescription = null,
                            linkPreviewType = LinkPreviewType.Audio,
                            link = "url".optStringOrNull(json),
                            image = parseCoverImage(it),
                            audioDescription = parseAudioDescription(it)
                        )
                    }
                else
                    json.optJSONObject("metadata")?.let { metadata ->
                        val image = "image_url".optStringOrNull(metadata)?.
                                takeIf { it.isNotBlank() }?.let { imageUrl ->
                                    metadata.optJSONObject("image_url_dimension")
                                        ?.let { dim ->
                                            val height = dim.getJSONObject("dimensions")
                                                .getInt("height")
                                            // Once "image_url_dimension" exists, its "dimensions"
                                            // object must hold integer width and height, or getInt
                                            // throws JSONException. image stays null if
                                            // "image_url" is blank or missing, or if there is no
                                            // dimension object.
                                            val width = dim.getJSONObject("dimensions")
                                                .getInt("width")
                                            val size = Size(width, height)
                                            MessageImage(imageUrl, size)
                                        }
                                }
                        val linkTitle = "title".optStringOrNull(metadata)
                        val linkDescription = "description".optStringOrNull(metadata)
                        // An outer "link_sub_type" overrides metadata "type". Either one may be
                        // null when it reaches LinkPreviewType.fromValue.
                        val linkType = ("link_sub_type".optStringOrNull(json) ?: "type".optStringOrNull(metadata)).let(LinkPreviewType::fromValue)
                        LinkData(
                            linkTitle = linkTitle,
                            linkDescription = linkDescription,
                            linkPreviewType = linkType,
                            link = "url".optStringOrNull(json),
                            image = image,
                            audioDescription = null
                        )
                    }
                // Unlike most branches, "id" and "url" are required here and are not taken from
                // fallbackId.
                LinkAttachment(
                    id = json.getLong("id"),
                    url = json.getString("url"),
                    image = linkData?.image,
                    title =  linkData?.linkTitle,
                    description = linkData?.linkDescription,
                    previewType = linkData?.linkPreviewType,
                    audioDescription = linkData?.audioDescription
                )
            }
            jsonAttachmentType == AttachmentType.STICKER -> {
                // A missing ref_id is only reported, and messageId below then defaults to 0.
                if (!json.has("ref_id")) {
                    ExceptionReporter.recordException(json.toString(), RuntimeException("Undefined sticker ref_id"))
                }
                StickerAttachment(
                    stickerId = getAttachmentId(json, fallbackId),
                    messageId = json.optLong("ref_id", 0),
                    image = MessageImage(
                        imageUrl = json.optString("url"),
                        size = null
                    ),
                    thumbnail = MessageImage(
                        imageUrl = json.optString("thumbnail"),
                        size = null
                    )
                )
            }
            // Duration reuses parseAudioDuration, so it is read from file_info.url or
            // file_info.mp3, else it is 0.
            jsonAttachmentType == AttachmentType.VIDEO -> {
                val videoServerData = VideoAttachment.VideoServerData(
                    attachmentId = getAttachmentId(json, fallbackId),
                    link = json.optString("url")
                )
                VideoAttachment(
                    serverData = videoServerData,
                    duration = parseAudioDuration(json),
                    thumbnail = MessageImage(imageUrl = json.optString("thumbnail"), size = parseThumbnailSize(json)),
                    file = createFile(json, jsonAttachmentType, fileCacheId)
                )
            }
            jsonAttachmentType == AttachmentType.VCARD -> {
                val attachmentId = getAttachmentId(json, fallbackId)
                // "url" must exist, but a blank value is only reported, with fallbackId recorded
                // as the breadcrumb message.
                val url = json.getString("url")
                val vCardServerData = VCardAttachment.VCardServerData(
                    attachmentId = attachmentId,
                    url = url
                )
                if (url.isBlank()) {
                    ExceptionReporter.recordMessage("vCard ID: $fallbackId")
                    val exception = RuntimeException("Empty url for vCard")
                    ExceptionReporter.recordException(exception.message, exception)
                }
                // The file always gets type VCARD and the fixed name "vCard.vcf" instead of going
                // through createFile.
                VCardAttachment(
                    serverData = vCardServerData,
                    file = SupertextFile.fromCacheId(SupportedFileType.VCARD, "vCard.vcf", fileCacheId)
                )
            }
            jsonAttachmentType == AttachmentType.FILE -> {
                val fileTypeId = json.getInt("file_type")
                // file_type is matched against each type's priority. For example, 3 picks the
                // first type in ALL_TYPES whose priority is 3, and no match gives UNKNOWN.
                val fileType = SupportedFileType.ALL_TYPES.find { it.priority == fileTypeId }
                    ?: SupportedFileType.UNKNOWN

                // "id", "url", "size" and "name" are all required, and the result is returned
                // directly.
                return DocumentAttachment(
                    serverData = DocumentAttachment.DocumentServerData(
                            attachmentId = json.getLong("id"),
                            link = json.getString("url")
                    ),
                    fileType = fileType,
                    size = json.getLong("size"),
                    file = SupertextFile.fromCacheId(fileType, json.getString("name"), fileCacheId)
                )
            }
            jsonAttachmentType == AttachmentType.YO_PING -> {
                YoPingAttachment(getAttachmentId(json, fallbackId))
            }
            jsonAttachmentType == AttachmentType.LOCATION -> {
                // Despite its name, id holds the "location" object; "lat" and "lng" must be
                // present as numbers.
                val id = json.getJSONObject("location")
                val latitude = id.getDouble("lat")
                val longitude = id.getDouble("lng")
                LocationAttachment(LocationAttachment.LocationData(
                   latitude = latitude,
                   longitude = longitude
                ))
            }
            jsonAttachmentType == AttachmentType.STORY -> {
                // Every key read here is required. "active_till" must parse as an ISO date-time,
                // or Joda's DateTime constructor throws. Sender image and thumbnail stay null.
                StoryReplyAttachment(
                    storyId = json.getLong("id"),
                    text = json.getString("story_id"),
                    createdAt = DateTime(json.getString("active_till")),
                    senderName = json.getString("author_id"),
                    senderImageUrl = null,
                    thumbnail = null
                )
            }
            else -> {
                // Type names "unknown" and "vcard" arrive here silently; any other unmatched name
                // is reported as a new type before being kept.
                if (json.getString("type") != "unknown" && json.getString("type") != "vcard") {
                    ExceptionReporter.recordException(json.toString(), RuntimeException("New attachment type " + json.getString("type")))
                }
                // The raw type name is kept as name, the url comes from "content_text", and the id
                // is 0 when absent.
                return UnknownAttachment(
                    attachmentId = json.optLong("id"),
                    name = json.getString("type"),
                    url = json.optString("content_text")
                )
            }
        }
        return attachment
    }

    /**
     * Returns "id" when the key exists. Otherwise it returns fallbackId, and a null fallbackId
     * throws NullPointerException through !!.
     */
    @Throws(JSONException::class)
    fun getAttachmentId(json: JSONObject, fallbackId: Long?) =
        if (json.has("id"))
            json.getLong("id")
        else fallbackId!!


    /**
     * Returns null when there is no "cover". Once a cover exists, cover_dimension.dimensions with
     * integer width and height is required even if the url later turns out blank. A missing or
     * blank cover_url also gives null.
     */
    @Throws(JSONException::class)
    fun parseCoverImage(json: JSONObject): MessageImage? {
        return json.optJSONObject("cover")?.let { cover ->
            val coverUrl = "cover_url".optStringOrNull(cover)
            val size = cover.getJSONObject("cover_dimension").let {
                val dim = it.getJSONObject("dimensions")
                val width = dim.getInt("width")
                val height = dim.getInt("height")
                Size(width, height)
            }
            coverUrl?.takeIf { it.isNotBlank() }?.let { MessageImage(it, size) }
        }
    }

    /**
     * Returns null without "metadata"; each track field is null when its key is absent.
     */
    @Throws(JSONException::class)
    fun parseAudioDescription(json: JSONObject): AudioDescription? {
        return json.optJSONObject("metadata")?.let {
            AudioDescription(
                title = "title".optStringOrNull(it),
                album = "album".optStringOrNull(it),
                genre = "genre".optStringOrNull(it),
                artist = "artist".optStringOrNull(it),
                year = "year".optStringOrNull(it)
            )
        }
    }

    /**
     * Reads file_info.url, or file_info.mp3 if that is missing. For example,
     * {"file_info":{"mp3":{"duration":42}}} gives 42, and a gap at any level gives 0.
     */
    fun parseAudioDuration(json: JSONObject) =
        json.optJSONObject("file_info")?.let {
            it.optJSONObject("url") ?: it.optJSONObject("mp3") }
            ?.optLong("duration") ?: 0L

    /**
     * Maps the attachment type to a cached file type. EVENT, STICKER, YO_PING and EMPTY get no
     * file (null), and unlisted types get UNKNOWN. The file name comes from "name".
     */
    fun createFile(
        json: JSONObject,
        attachmentType: AttachmentType,
        fileCacheId: Long
    ): SupertextFile? {
        val fileType: SupportedFileType? = if (attachmentType == AttachmentType.IMAGE || attachmentType == AttachmentType.DOODLE) {
            SupportedFileType.JPEG
        } else if (attachmentType == AttachmentType.GIF) {
            SupportedFileType.GIF
        } else if (attachmentType == AttachmentType.VIDEO) {
            SupportedFileType.MP4
        } else if (attachmentType == AttachmentType.AUDIO || attachmentType == AttachmentType.MORSE) {
            SupportedFileType.AUDIO_MP3
        } else if (attachmentType == AttachmentType.EVENT ||
                attachmentType == AttachmentType.STICKER ||
                attachmentType == AttachmentType.YO_PING || attachmentType == AttachmentType.EMPTY) {
            null
        } else {
            SupportedFileType.UNKNOWN
        }
        return fileType?.let { SupertextFile.fromCacheId(it, json.optString("name"), fileCacheId) }
    }

    /**
     * Prefers file_info.thumbnail, then file_info.url. A width or height that is missing, null or
     * not an Int becomes 0. For example, {"width":640,"height":null} gives Size(640, 0). Returns
     * null when file_info, both objects, or "dimensions" are absent.
     */
    @Throws(JSONException::class)
    fun parseThumbnailSize(json: JSONObject): Size? {
        json.optJSONObject("file_info")?.let {
            val jsonObject = it.optJSONObject("thumbnail") ?: it.optJSONObject("url")
            return jsonObject?.let { thumbNail ->
                thumbNail.optJSONObject("dimensions")?.let { dimensions ->
                    val width = if (!dimensions.isNull(
                            "width"
                        ) && dimensions.get("width") is Int
                    ) {
                        dimensions.getInt("width")
                    } else {
                        0
                    }
                    val height = if (!dimensions.isNull("height") && dimensions.get("height") is Int) {
                        dimensions.getInt("height")
                    } else {
                        0
                    }
                    Size(width, height)
                }
            }
        }
        return null
    }

    /**
     * Carries optional track metadata between parseAudioDescription and the AUDIO and LINK
     * branches.
     */
    data class AudioDescription(val title: String?, val album: String?, val genre: String?, val artist: String?, val year: String? = null)

    /**
     * Holds the LINK branch's parsed preview fields until they are copied into LinkAttachment.
     */
    data class LinkData(
            val linkTitle: String?,
            val linkDescription: String?,
            val linkPreviewType: LinkPreviewType?,
            val link: String?,
            val image: MessageImage?,
            val audioDescription: AudioDescription?
    )
}
