/*
 * Gson wrapper that reads a Dimensions object under "dimensions".
 */
package se.elvivel.librarycurrentuser

import com.google.gson.annotations.SerializedName

data class ThumbnailDimension(@SerializedName("dimensions")
                                val dimensions : Dimensions)
