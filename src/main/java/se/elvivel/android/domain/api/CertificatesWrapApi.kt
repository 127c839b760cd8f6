/*
 * Unwraps the single object stored under the certificate key of a response.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class CertificatesWrapApi(
    @SerializedName("certificate") val certificateApi: CertificateApi
)
