package se.elvivel.android.domain.api

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import se.elvivel.librarycurrentuser.ImageApi

/**
 * Reads an image object; any other JSON value in its place (false, "", an empty array) is no image.
 */
class ApiImageTypeAdapter : JsonDeserializer<ImageApi?> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ImageApi? {
        if (json == null || !json.isJsonObject) return null
        return Gson().fromJson(json, ImageApi::class.java)
    }
}
