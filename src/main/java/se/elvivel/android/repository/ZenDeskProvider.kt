package se.elvivel.android.repository

import android.app.Application
import android.net.Uri
import com.zendesk.sdk.model.access.AnonymousIdentity
import com.zendesk.sdk.model.request.CreateRequest
import com.zendesk.sdk.model.request.UploadResponse
import com.zendesk.sdk.network.impl.ZendeskConfig
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import se.elvivel.librarycurrentuser.CurrentUser
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Support requests and their attachments through the Zendesk SDK, as suspend calls.
 */
class ZenDeskProvider(private val application: Application, private val currentUser: CurrentUser) {

    sealed class SendRequestResult {
        data class Success(val request: CreateRequest) : SendRequestResult()
        data class Error(val errorResponse: ErrorResponse) : SendRequestResult()
    }

    sealed class UploadResult {
        data class Success(val response: UploadResponse) : UploadResult()
        data class Error(val errorResponse: ErrorResponse) : UploadResult()
    }

    /** Initialises the SDK once; the identity must be set before. */
    fun initialize() {
        if (!ZendeskConfig.INSTANCE.isInitialized) {
            ZendeskConfig.INSTANCE.init(application, ZENDESK_URL, ZENDESK_APP_ID, ZENDESK_CLIENT_ID)
        }
    }

    /** Sets the identity from the current user (by user id when logged in), then initialises. */
    fun initZendesk() {
        val builder = AnonymousIdentity.Builder()
        if (currentUser.isLogin()) builder.withExternalIdentifier(currentUser.userId.toString())
        ZendeskConfig.INSTANCE.setIdentity(builder.build())
        initialize()
    }

    suspend fun sendRequest(request: CreateRequest): SendRequestResult = suspendCoroutine { continuation ->
        ZendeskConfig.INSTANCE.provider().requestProvider().createRequest(request, object : ZendeskCallback<CreateRequest>() {
            override fun onSuccess(result: CreateRequest) = continuation.resume(SendRequestResult.Success(result))
            override fun onError(error: ErrorResponse) = continuation.resume(SendRequestResult.Error(error))
        })
    }

    /** The content is copied to a cache file first, since the SDK uploads files. */
    suspend fun uploadFile(uri: Uri): UploadResult {
        val resolver = application.contentResolver
        val mimeType = resolver.getType(uri) ?: "application/octet-stream"
        val file = withContext(Dispatchers.IO) {
            val name = File(uri.lastPathSegment ?: "attachment").name.takeUnless { it.isEmpty() || it == "." || it == ".." } ?: "attachment"
            File(application.cacheDir, name).also { file ->
                resolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            }
        }
        return suspendCoroutine { continuation ->
            ZendeskConfig.INSTANCE.provider().uploadProvider().uploadAttachment(file.name, file, mimeType, object : ZendeskCallback<UploadResponse>() {
                override fun onSuccess(result: UploadResponse) = continuation.resume(UploadResult.Success(result))
                override fun onError(error: ErrorResponse) = continuation.resume(UploadResult.Error(error))
            })
        }
    }

    private companion object {
        const val ZENDESK_URL = "https://support.example"
        const val ZENDESK_APP_ID = "app"
        const val ZENDESK_CLIENT_ID = "client"
    }
}
