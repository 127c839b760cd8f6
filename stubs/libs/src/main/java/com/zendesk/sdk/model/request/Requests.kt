// Stand-in for the Zendesk Support SDK v1 (not served here): the request models the app fills in.
package com.zendesk.sdk.model.request

class CustomField(val id: Long?, val value: String?)

class CreateRequest {
    var subject: String? = null
    var description: String? = null
    var customFields: List<CustomField?>? = null
    /** Upload tokens of the attachments. */
    var attachments: List<String>? = null
}

/** The result of an attachment upload: its token goes into CreateRequest.attachments. */
class UploadResponse(val token: String?)
