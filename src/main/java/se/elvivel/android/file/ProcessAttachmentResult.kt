/*
 * Carries an attachment-processing outcome: either the resulting Message or the exception that
 * stopped it.
 */
package se.elvivel.android.file

import se.elvivel.android.domain.message.Message

sealed class ProcessAttachmentResult {
    data class Failure(val exception: Throwable): ProcessAttachmentResult()
    data class Success(val data: Message): ProcessAttachmentResult()
}
