/*
 * Gson response to a file upload, exposing the stored file's id nested under "file".
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class UploadFileResponseApi (

        @SerializedName("file")
        var file: File

) {
    data class File (

            @SerializedName("id")
            var id: String

    )
}
