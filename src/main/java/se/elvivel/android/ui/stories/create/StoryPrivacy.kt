/*
 * Lists the three story audiences, each with a string value and an icon drawable chosen by
 * iconRes.
 */
package se.elvivel.android.ui.stories.create

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlinx.parcelize.Parcelize
import se.elvivel.android.R

@Parcelize
enum class StoryPrivacy(val value: String) : Parcelable, Serializable {

    /**
     * Gson writes and reads these constants by their SerializedName names, which differ from value
     * for CONTACTS_ONLY and EVERYONE.
     */
    @SerializedName("contacts")
    CONTACTS_ONLY("contacts_only"),

    @SerializedName("public")
    EVERYONE("everyone"),

    @SerializedName("private")
    PRIVATE("private"),
    ;

    val iconRes: Int
        get() = when (this) {
            CONTACTS_ONLY -> R.drawable.ic_contacts_only_story_64
            EVERYONE -> R.drawable.ic_story_globe
            PRIVATE -> R.drawable.ic_story_contacts_eye
        }
}
