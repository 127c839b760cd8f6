package se.elvivel.android.gallerypick

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import se.mitarix.doodle.core.doodle.DoodleOptions
import se.elvivel.android.gallerypick.presentation.gallery.GalleryActivity
import se.elvivel.android.ui.mediapicker.MediaPicker

/**
 * Plain settings holder; every field starts null, or zero for selectionLimit and requestCode.
 */
class GalleryPick() {
    var activity: Activity? = null
    var fragment: Fragment? = null

    var pickOptions: MediaPicker.OpenPickOptions? = null
    var doodleOptions: DoodleOptions? = null
    var selectionLimit: Int = 0
    var requestCode: Int = 0

    constructor(activity: Activity) : this() {
        this.activity = activity
    }

    constructor(fragment: Fragment) : this() {
        this.fragment = fragment
    }

    fun setPickerOptions(options: MediaPicker.OpenPickOptions) {
        pickOptions = options
    }

    /**
     * Starts GalleryActivity for requestCode from the fragment if one is set, else from the
     * activity; the picks come back under "media_selection_results".
     */
    fun open() {
        val intent = Intent(fragment?.requireContext() ?: activity!!, GalleryActivity::class.java)
        intent.putExtra("extra_picker_options", pickOptions)
        intent.putExtra("extra_doodle_options", doodleOptions)
        fragment?.startActivityForResult(intent, requestCode) ?: activity!!.startActivityForResult(intent, requestCode)
    }
}
