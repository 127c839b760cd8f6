/*
 * Three submission outcomes; Gson maps each to the snake_case string on it.
 */
package se.elvivel.android.db.entity

import com.google.gson.annotations.SerializedName

enum class SubmissionStatus {
    @SerializedName("passed")
    PASSED,

    @SerializedName("in_progress")
    IN_PROGRESS,

    @SerializedName("not_passed")
    NOT_PASSED
}
