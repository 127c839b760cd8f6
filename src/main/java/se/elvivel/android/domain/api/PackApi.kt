/*
 * Gson maps a sticker pack: name, creator and description text, an install flag, an Int timestamp,
 * a thumbnail string and the pack's list of StickerApi entries.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class PackApi(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("creator")
    val creator: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("give_to_user_at_install")
    val giveToUserAtInstall: Boolean,
    @SerializedName("timestamp")
    val timestamp: Int,
    @SerializedName("stickers")
    val stickers: List<StickerApi>,
    @SerializedName("thumbnail")
    val thumbnail: String
)
