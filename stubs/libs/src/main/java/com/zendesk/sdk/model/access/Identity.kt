// Stand-in for the Zendesk Support SDK v1 (not served here): the identities the app sets.
package com.zendesk.sdk.model.access

interface Identity

class AnonymousIdentity private constructor(val name: String?, val email: String?, val externalId: String?) : Identity {
    class Builder {
        private var name: String? = null
        private var email: String? = null
        private var externalId: String? = null
        fun withNameIdentifier(name: String?) = apply { this.name = name }
        fun withEmailIdentifier(email: String?) = apply { this.email = email }
        fun withExternalIdentifier(externalId: String?) = apply { this.externalId = externalId }
        fun build(): Identity = AnonymousIdentity(name, email, externalId)
    }
}
