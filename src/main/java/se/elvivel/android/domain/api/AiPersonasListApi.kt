/*
 * Maps the JSON key "bots". The list is null when the key is absent.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class AiPersonasListApi(@SerializedName("bots") val personas: List<AiPersonaApi>?)
