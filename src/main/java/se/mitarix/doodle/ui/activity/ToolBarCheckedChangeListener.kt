/*
 * Reacts to the radio buttons in DoodleActivity's toolbar. The picker, camera, sticker and text
 * buttons start an action and then clear the check, so the same button fires again when pressed
 * next. Pen, marker and spray choose drawing tool 0, 1 or 2, make the drawing layer current, and
 * are stored in both the activity's checkedToolId and lastCheckedId. Undo steps back once and
 * re-checks the stored tool, which calls this method again.
 */
package se.mitarix.doodle.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.MediaStore
import android.widget.RadioGroup

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import se.elvivel.android.R

import se.mitarix.doodle.ui.fragment.GizmosPanelFragment

internal class ToolBarCheckedChangeListener(private val activity: DoodleActivity) :
    RadioGroup.OnCheckedChangeListener {
    /**
     * Stays -1 until a drawing tool is chosen, and checking -1 clears the group.
     */
    private var lastCheckedId = -1

    override fun onCheckedChanged(
        group: RadioGroup,
        checkedId: Int,
    ) {
        if (checkedId == R.id.toolbar_background) {
            // clearCheck calls back here with -1, which matches no branch.
            activity.toolsGroup!!.clearCheck()

            activity.startActivityForResult(
                Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                ),
                DoodleActivity.REQUEST_IMAGE,
            )
        } else if (checkedId == R.id.toolbar_camera) {
            // Without camera permission a request is made instead, and launchCamera runs from
            // onRequestPermissionsResult once it is granted.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat
                    .requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.CAMERA),
                        DoodleActivity.PERMISSION_CAMERA,
                    )
            } else {
                activity.launchCamera()
            }
            activity.toolsGroup!!.clearCheck()
        } else if (checkedId == R.id.toolbar_sticker) {
            // Opens GizmosPanelFragment in the gizmo container with the button height and the
            // activity's options; a chosen sticker comes back through onGizmoSelected, which pops
            // this back stack entry.
            val fm = activity.supportFragmentManager.beginTransaction()
            fm.setCustomAnimations(R.anim.abc_slide_in_bottom, DoodleActivity.NO_FLAGS, DoodleActivity.NO_FLAGS, DoodleActivity.NO_FLAGS)
            fm.addToBackStack("gizmo")
            val r = activity.resources
            val buttonHeight = r.getDimensionPixelSize(R.dimen.gizmo_button_height)
            val gizmosPanelFragment = GizmosPanelFragment()
            val arguments = Bundle()
            arguments.putInt("height", buttonHeight)
            arguments.putSerializable("options", activity.options)
            gizmosPanelFragment.arguments = arguments
            fm.add(
                R.id.gizmo_content,
                gizmosPanelFragment,
                "gizmo",
            )
            fm.commit()
            activity.doodle!!.setCurrentLayerId(-1)
            activity.toolsGroup!!.clearCheck()
        } else if (checkedId == R.id.toolbar_text) {
            // A null layer opens TextFragment for a new, empty text.
            DoodleActivity.animateTextLayer(null, activity)
            activity.toolsGroup!!.clearCheck()
            activity.doodle!!.setCurrentLayerId(-1)
        } else if (checkedId == R.id.tools_pen) {
            activity.checkedToolId = checkedId
            activity.doodle!!.setDrawingTool(0)
            activity.doodle!!.setCurrentLayerId(activity.doodle!!.drawingLayerId)
            lastCheckedId = checkedId
        } else if (checkedId == R.id.tools_marker) {
            activity.checkedToolId = checkedId
            activity.doodle!!.setDrawingTool(1)
            activity.doodle!!.setCurrentLayerId(activity.doodle!!.drawingLayerId)
            lastCheckedId = checkedId
        } else if (checkedId == R.id.tools_spray) {
            activity.checkedToolId = checkedId
            activity.doodle!!.setDrawingTool(2)
            activity.doodle!!.setCurrentLayerId(activity.doodle!!.drawingLayerId)
            lastCheckedId = checkedId
        } else if (checkedId == R.id.toolbar_undo) {
            activity.doodle!!.undo()
            // Re-checking the undo button's predecessor runs this method again, so the pen, marker
            // or spray branch makes the drawing layer current once more.
            activity.toolsGroup!!.check(lastCheckedId)
        }
    }
}
