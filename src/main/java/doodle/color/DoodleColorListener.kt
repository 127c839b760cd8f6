package doodle.color

import android.widget.RadioGroup
import se.elvivel.android.R
import se.mitarix.doodle.ui.activity.DoodleActivity

/**
 * Maps each checked colour button (actions_color0 to actions_color11) to a drawing colour. An
 * unlisted id leaves the colour unchanged, and doodle must be non-null whenever a button is
 * checked, or the !! throws.
 */
class DoodleColorListener(private val doodleActivity: DoodleActivity) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        if (checkedId == R.id.actions_color0) {
            // The first button passes the literal 0 instead of a colour resource: the canvas draws
            // with 0 as an eraser.
            doodleActivity.doodle!!.setDrawingColor(0)
        } else if (checkedId == R.id.actions_color1) {
            // Each colour resource must exist, or getColor throws Resources.NotFoundException.
            doodleActivity.doodle!!.setDrawingColor(doodleActivity.resources.getColor(R.color.white))
        } else if (checkedId == R.id.actions_color2) {
            doodleActivity.doodle!!.setDrawingColor(doodleActivity.resources.getColor(R.color.gray))
        } else if (checkedId == R.id.actions_color3) {
            doodleActivity.doodle!!.setDrawingColor(doodleActivity.resources.getColor(R.color.darkgray))
        } else if (checkedId == R.id.actions_color4) {
            doodleActivity.doodle!!.setDrawingColor(doodleActivity.resources.getColor(R.color.lightgray))
        } else if (checkedId == R.id.actions_color5) {
            doodleActivity.doodle!!.setDrawingColor(doodleActivity.resources.getColor(R.color.yellow))
        } else if (checkedId == R.id.actions_color6) {
            doodleActivity.doodle!!.setDrawingColor(doodleActivity.resources.getColor(R.color.lightgreen))
        } else if (checkedId == R.id.actions_color7) {
            doodleActivity.doodle!!.setDrawingColor(doodleActivity.resources.getColor(R.color.green))
        } else if (checkedId == R.id.actions_color8) {
            doodleActivity.doodle!!.setDrawingColor(doodleActivity.resources.getColor(R.color.darkgreen))
        } else if (checkedId == R.id.actions_color9) {
            doodleActivity.doodle!!.setDrawingColor(doodleActivity.resources.getColor(R.color.turquoise))
        } else if (checkedId == R.id.actions_color10) {
            doodleActivity.doodle!!.setDrawingColor(doodleActivity.resources.getColor(R.color.lightblue))
        } else if (checkedId == R.id.actions_color11) {
            doodleActivity.doodle!!.setDrawingColor(doodleActivity.resources.getColor(R.color.blue))
        }
    }
}
