/*
 * An AudioAttachment that forwards its server data, duration and file with a fixed true flag and
 * reports MORSE.
 */
package se.elvivel.android.domain.attachments

import se.elvivel.android.file.SupertextFile

class MorseAttachment(
    serverData: AudioAttachment.AudioServerData?,
    duration: Long,
    file: SupertextFile?,
) : AudioAttachment(serverData, true, duration, file) {

    override val type = AttachmentType.MORSE
}
