/*
 * Mirrors the checkbox onto the first resumed fragment: if it is a CreateVideoStoryPageFragment,
 * mute becomes true only in the checked state, so unchecked or indeterminate unmutes it, and other
 * fragments are left untouched.
 */
package se.elvivel.android.ui.stories.create

import com.google.android.material.checkbox.MaterialCheckBox

class VideoPageCheckedListener(
    val activity: CreateStoryActivity
) : MaterialCheckBox.OnCheckedStateChangedListener {

    override fun onCheckedStateChangedListener(checkBox: MaterialCheckBox, checkedState: Int) {
        activity.supportFragmentManager.fragments.firstOrNull { it.isResumed }
            ?.let { fragment ->
                if (fragment is CreateVideoStoryPageFragment) {
                    fragment.mute = checkedState == MaterialCheckBox.STATE_CHECKED
                }
            }
    }
}
