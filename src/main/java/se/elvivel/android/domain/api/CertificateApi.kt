/*
 * Describes one certificate from the API, covering the competition it belongs to, the stage and
 * total stages, the type, the creation time and a nested downloadable file.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

data class CertificateApi(
    @SerializedName("id") val certificateID: String,
    @SerializedName("competition_id") val competitionID: String,
    @SerializedName("competition_name") val competitionName: String,
    @SerializedName("stage") val competitionStage: Int,
    @SerializedName("total_stages") val competitionStagesTotal: Int,
    @SerializedName("type") val type: String,
    @SerializedName("file") val certificateFile: File,
    @SerializedName("created_at") val certificateCreatedAtTimestamp: DateTime
) {
    /**
     * toCertificateEntity copies this url and size into CertificateEntity as separate flat values.
     */
    data class File(
        @SerializedName("size") val size: Long,
        @SerializedName("url") val url: String,
    )
}
