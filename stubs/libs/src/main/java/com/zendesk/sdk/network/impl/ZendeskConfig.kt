// Stand-in for the Zendesk Support SDK v1 (not served here): its configuration singleton and the request
// and upload providers behind it. There is no Zendesk service here: every call ends in onError with
// status -1 (never reached Zendesk), as it does offline.
package com.zendesk.sdk.network.impl

import android.content.Context
import com.zendesk.sdk.model.access.Identity
import com.zendesk.sdk.model.request.CreateRequest
import com.zendesk.sdk.model.request.UploadResponse
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import java.io.File

enum class ZendeskConfig {
    INSTANCE;

    var identity: Identity? = null
        private set
    var isInitialized = false
        private set
    private val providerStore = ProviderStore()

    fun init(context: Context, zendeskUrl: String, applicationId: String, oauthClientId: String) {
        isInitialized = true
    }

    fun setIdentity(identity: Identity) {
        this.identity = identity
    }

    fun provider(): ProviderStore = providerStore
}

class ProviderStore internal constructor() {
    private val requests = RequestProvider()
    private val uploads = UploadProvider()
    fun requestProvider(): RequestProvider = requests
    fun uploadProvider(): UploadProvider = uploads
}

private object Unreachable : ErrorResponse {
    override val status = -1
    override val reason: String = "No Zendesk service in this build"
    override val isNetworkError = true
}

class RequestProvider internal constructor() {
    fun createRequest(request: CreateRequest, callback: ZendeskCallback<CreateRequest>?) {
        callback?.onError(Unreachable)
    }
}

class UploadProvider internal constructor() {
    fun uploadAttachment(fileName: String, file: File, mimeType: String, callback: ZendeskCallback<UploadResponse>?) {
        callback?.onError(Unreachable)
    }
}
