package se.elvivel.android.gallerypick

import android.app.Activity
import androidx.fragment.app.Fragment
import se.mitarix.doodle.core.doodle.DoodleOptions
import se.elvivel.android.ui.mediapicker.MediaPicker

/**
 * Plain settings holder; every field starts null, or zero for selectionLimit.
 */
class GalleryPick() {
    var activity: Activity? = null
    var fragment: Fragment? = null

    var pickOptions: MediaPicker.OpenPickOptions? = null
    var doodleOptions: DoodleOptions? = null
    var selectionLimit: Int = 0
}
