/*
 * Decides whether an attachment of a given size may be sent, and returns Success or a Failure that
 * carries a ready-to-show message. Sending is allowed only when the ALLOW_SIMPLE_ATTACHMENTS
 * remote flag is on and the size is within the app configuration's attachmentMaxSize. An oversized
 * attempt is also logged as an analytics event.
 */
package se.elvivel.android.repository

import se.elvivel.android.R
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.domain.RemoteConfigSupertextBackend
import se.elvivel.android.util.extensions.formatFileSize

class FileRestrictionModule(
    repository: Repository,
    private val statsModule: StatsModule,
    private val resourceProvider: ResourceProvider,
    private val featureGate: FeatureGate,
    private val appConfigSyncRepository: AppConfigSyncRepository) {

    sealed class RestrictionResult {

        object Success: RestrictionResult()
        data class Failure(val error: String): RestrictionResult()
    }

    suspend fun checkRestriction(maxSize: Long): RestrictionResult {
        if (featureGate.remoteConfigSupertextBackend.isFeatureEnabled(featureGate.debug, RemoteConfigSupertextBackend.ALLOW_SIMPLE_ATTACHMENTS.name)) {
            // The limit is inclusive: with a 10,485,760-byte limit, exactly that size passes and
            // one byte more fails with the formatted limit in the message.
            return if (maxSize <= appConfigSyncRepository.getAppConfiguration().appSettings.attachmentMaxSize) {
                RestrictionResult.Success
            } else {
                statsModule.logEvent("document_send_file_too_big", null)
                RestrictionResult.Failure(resourceProvider.getFormattedString(R.string.conversation_file_too_big_error, appConfigSyncRepository.getAppConfiguration().appSettings.attachmentMaxSize.formatFileSize()))
            }
        }
        return RestrictionResult.Failure(resourceProvider.getString(R.string.conversation_attachment_not_allowed_error))
    }
}
