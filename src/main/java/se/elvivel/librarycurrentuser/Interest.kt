/*
 * Gson-mapped pair of id and name strings, read from JSON.
 */
package se.elvivel.librarycurrentuser

import com.google.gson.annotations.SerializedName

data class Interest(
    @SerializedName("id")
    val id : String,
    @SerializedName("name")
    val name : String
)
