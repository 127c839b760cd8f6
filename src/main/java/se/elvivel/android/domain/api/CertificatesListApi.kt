/*
 * Gson reads the certificates array into a list of CertificateApi records.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class CertificatesListApi(
    @SerializedName("certificates") val certificatesList: List<CertificateApi>
)
