// Stand-in for the Kotlin API that Firebase Dynamic Links has in its main artifact from 21.2 on (served
// here: 18.0.0, without it): the members the app calls, written over the 18.0.0 Java API they wrap
// (PendingDynamicLinkData.getUtmParameters is later than 18.0.0 too: read from the link here).
// The builder properties are set-only here (18.0.0's builders have no getters; nothing reads them).
package com.google.firebase.dynamiclinks

import android.net.Uri
import android.os.Bundle
import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase

val Firebase.dynamicLinks: FirebaseDynamicLinks
    get() = FirebaseDynamicLinks.getInstance()

fun FirebaseDynamicLinks.shortLinkAsync(suffix: Int, init: DynamicLink.Builder.() -> Unit): Task<ShortDynamicLink> =
    createDynamicLink().apply(init).buildShortDynamicLink(suffix)

fun DynamicLink.Builder.androidParameters(packageName: String, init: DynamicLink.AndroidParameters.Builder.() -> Unit) {
    setAndroidParameters(DynamicLink.AndroidParameters.Builder(packageName).apply(init).build())
}

fun DynamicLink.Builder.googleAnalyticsParameters(init: DynamicLink.GoogleAnalyticsParameters.Builder.() -> Unit) {
    setGoogleAnalyticsParameters(DynamicLink.GoogleAnalyticsParameters.Builder().apply(init).build())
}

fun DynamicLink.Builder.socialMetaTagParameters(init: DynamicLink.SocialMetaTagParameters.Builder.() -> Unit) {
    setSocialMetaTagParameters(DynamicLink.SocialMetaTagParameters.Builder().apply(init).build())
}

/** The link's utm_* query parameters (getUtmParameters() of the later SDK). */
val PendingDynamicLinkData.utmParameters: Bundle
    get() = Bundle().also { utm ->
        link?.let { uri ->
            uri.queryParameterNames.filter { it.startsWith("utm_") }.forEach { utm.putString(it, uri.getQueryParameter(it)) }
        }
    }

private fun setOnly(): Nothing = throw UnsupportedOperationException("set-only in this stand-in")

var DynamicLink.Builder.link: Uri
    get() = setOnly()
    set(value) { setLink(value) }

var DynamicLink.Builder.domainUriPrefix: String
    get() = setOnly()
    set(value) { setDomainUriPrefix(value) }

var DynamicLink.AndroidParameters.Builder.minimumVersion: Int
    get() = setOnly()
    set(value) { setMinimumVersion(value) }

var DynamicLink.GoogleAnalyticsParameters.Builder.term: String?
    get() = setOnly()
    set(value) { setTerm(value) }

var DynamicLink.GoogleAnalyticsParameters.Builder.content: String?
    get() = setOnly()
    set(value) { setContent(value) }

var DynamicLink.SocialMetaTagParameters.Builder.title: String?
    get() = setOnly()
    set(value) { setTitle(value) }

var DynamicLink.SocialMetaTagParameters.Builder.imageUrl: Uri?
    get() = setOnly()
    set(value) { setImageUrl(value) }
