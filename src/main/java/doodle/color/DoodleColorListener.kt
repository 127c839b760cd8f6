package doodle.color

import android.widget.RadioGroup
import se.elvivel.android.R
import se.mitarix.doodle.ui.activity.DoodleActivity

/**
 * Maps each checked radio id to a drawing colour. An unlisted id leaves the colour unchanged, and
 * doodle must be non-null whenever a button is checked, or the !! throws.
 */
class DoodleColorListener(private val doodleActivity: DoodleActivity) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        if (checkedId == R.id.Black) {
            // Black passes the literal 0 instead of looking up a colour resource like every other
            // branch.
            doodleActivity.doodle!!.setDrawingColor(0)
        } else if (checkedId == R.id.white) {
            // Each colour resource must exist, or getColor throws Resources.NotFoundException.
            doodleActivity.doodle!!.setDrawingColor(doodleActivity.resources.getColor(R.color.white))
        } else if (checkedId == R.id.Gray) {
            doodleActivity.doodle!!.setDrawingColor(doodleActivity.resources.getColor(R.color.gray))
        } else if (checkedId == R.id.Darkgray) {
            doodleActivity.doodle!!.setDrawingColor(doodleActivity.resources.getColor(R.color.darkgray))
        } else if (checkedId == R.id.Lightgray) {
            doodleActivity.doodle!!.setDrawingColor(doodleActivity.resources.getColor(R.color.lightgray))
        } else if (checkedId == R.id.Yellow) {
            doodleActivity.doodle!!.setDrawingColor(doodleActivity.resources.getColor(R.color.yellow))
        } else if (checkedId == R.id.Lightgreen) {
            doodleActivity.doodle!!.setDrawingColor(doodleActivity.resources.getColor(R.color.lightgreen))
        } else if (checkedId == R.id.Green) {
            doodleActivity.doodle!!.setDrawingColor(doodleActivity.resources.getColor(R.color.green))
        } else if (checkedId == R.id.Darkgreen) {
            doodleActivity.doodle!!.setDrawingColor(doodleActivity.resources.getColor(R.color.darkgreen))
        } else if (checkedId == R.id.Turquoise) {
            doodleActivity.doodle!!.setDrawingColor(doodleActivity.resources.getColor(R.color.turquoise))
        } else if (checkedId == R.id.Lightblue) {
            doodleActivity.doodle!!.setDrawingColor(doodleActivity.resources.getColor(R.color.lightblue))
        } else if (checkedId == R.id.Blue) {
            doodleActivity.doodle!!.setDrawingColor(doodleActivity.resources.getColor(R.color.blue))
        }
    }
}
