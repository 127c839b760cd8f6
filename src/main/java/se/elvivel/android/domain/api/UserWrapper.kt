/*
 * Reads JSON nesting a user under "user"; unwrap returns that UserApi.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class UserWrapper(
    @SerializedName("user") val user: UserApi
) {
    fun unwrap(): UserApi = user
}
