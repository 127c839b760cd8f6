/*
 * Describes the file types the app recognises, each pairing a MIME type with an extension, an
 * attachment category and a priority number, and keeps a fixed set of predefined instances in the
 * companion object. Identity rests on the MIME type alone, so equals, hashCode and the iconRes
 * lookup all key on it, while both MIME lookups scan ALL_TYPES ignoring case.
 */
package se.elvivel.android.file

import java.io.Serializable
import se.elvivel.android.R
import se.elvivel.android.domain.attachments.AttachmentType

/**
 * Two instances built with the same MIME type but a different extension or priority count as
 * equal.
 */
class SupportedFileType(
    val mimeType: String,
    val extension: String,
    val attachmentType: AttachmentType,
    val priority: Int,
) : Serializable {

    /**
     * Drawable resource of the icon shown for this file type
     */
    val iconRes: Int
        get() = when (this) {
            // The branches test with equals, so any instance built as application/pdf gets the PDF
            // icon whatever its extension.
            DOC, DOCX -> R.drawable.ic_file_doc
            PPT, PPTX -> R.drawable.ic_file_ppt
            XLS, XLSX -> R.drawable.ic_file_xls
            VCARD -> R.drawable.ic_file_vcard
            PDF -> R.drawable.ic_file_pdf
            else -> R.drawable.ic_file_generic
        }

    /**
     * This MIME comparison is case-sensitive, unlike the lookups: an instance built with
     * image/JPEG is not equal to JPEG, though fromMimeTypeOrDefault("image/JPEG") returns JPEG.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as SupportedFileType

        if (mimeType != other.mimeType) return false

        return true
    }

    override fun hashCode(): Int {
        return mimeType.hashCode()
    }

    companion object {
        /**
         * UNKNOWN is in neither list, so the lookups never match it, and fromMimeTypeOrDefault
         * hands it back only as the fallback.
         */
        val UNKNOWN = SupportedFileType("application/octet-streams", "", AttachmentType.EMPTY, 0)
        val JPEG = SupportedFileType("image/jpeg", "jpg", AttachmentType.IMAGE, -1)
        val PNG = SupportedFileType("image/png", "png", AttachmentType.IMAGE, -1)
        val GIF = SupportedFileType("image/gif", "gif", AttachmentType.GIF, -1)
        val MP4 = SupportedFileType("video/mp4", "mp4", AttachmentType.VIDEO, -1)
        val AUDIO_MPEG = SupportedFileType("audio/mpeg", "mp3", AttachmentType.AUDIO, -1)
        /**
         * AUDIO_MP3 and AUDIO_MPEG share the mp3 extension but stay distinct types because their
         * MIME types differ.
         */
        val AUDIO_MP3 = SupportedFileType("audio/mp3", "mp3", AttachmentType.AUDIO, -1)
        val PDF = SupportedFileType("application/pdf", "pdf", AttachmentType.FILE, 1)
        val DOC = SupportedFileType("application/msword", "doc", AttachmentType.FILE, 2)
        val DOCX = SupportedFileType("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx", AttachmentType.FILE, 3)
        val XLS = SupportedFileType("application/vnd.ms-excel", "xls", AttachmentType.FILE, 4)
        val XLSX = SupportedFileType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx", AttachmentType.FILE, 5)
        val PPT = SupportedFileType("application/vnd.ms-powerpoint", "ppt", AttachmentType.FILE, 6)
        val PPTX = SupportedFileType("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx", AttachmentType.FILE, 7)
        val VCARD = SupportedFileType("text/vcard", "vcf", AttachmentType.VCARD, -1)

        /**
         * Every MIME type here is distinct, so the order of this list does not change which entry
         * a lookup finds.
         */
        val ALL_TYPES: List<SupportedFileType> =
            listOf(
                JPEG,
                PNG,
                GIF,
                MP4,
                AUDIO_MP3,
                AUDIO_MPEG,
                VCARD,
                PDF,
                DOC,
                DOCX,
                XLS,
                XLSX,
                PPT,
                PPTX,
            )

        /**
         * Same entries in the same order as ALL_TYPES, minus VCARD.
         */
        val NON_VCARD_TYPES: List<SupportedFileType> =
            listOf(
                JPEG,
                PNG,
                GIF,
                MP4,
                AUDIO_MP3,
                AUDIO_MPEG,
                PDF,
                DOC,
                DOCX,
                XLS,
                XLSX,
                PPT,
                PPTX,
            )

        /**
         * Finds the [SupportedFileType] in [ALL_TYPES] matching the given mime type,
         * or [UNKNOWN] if there is none
         */
        fun fromMimeTypeOrDefault(mimeType: String): SupportedFileType {
            // For example, "IMAGE/PNG" returns PNG, while "text/plain" matches nothing and returns
            // UNKNOWN.
            return ALL_TYPES.firstOrNull { it.mimeType.equals(mimeType, ignoreCase = true) } ?: UNKNOWN
        }

        /**
         * Returns null wherever fromMimeTypeOrDefault returns UNKNOWN, including for UNKNOWN's own
         * MIME type.
         */
        fun fromMimeTypeOrNull(mimeType: String): SupportedFileType? {
            return ALL_TYPES.firstOrNull { it.mimeType.equals(mimeType, ignoreCase = true) }
        }
    }
}
