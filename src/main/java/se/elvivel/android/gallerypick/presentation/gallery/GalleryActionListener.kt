/*
 * Turns a click into one of seven screen actions, chosen by the action code given at construction,
 * so one class serves every toolbar and popup button. Each branch reaches into GalleryActivity for
 * its view binding, its presenter and its result and finish calls. As a result, the activity and
 * its presenter must be set up before any click arrives.
 */
package se.elvivel.android.gallerypick.presentation.gallery

import android.app.Activity
import android.net.Uri
import android.view.View
import androidx.core.os.bundleOf
import se.elvivel.android.R
import java.io.File
import se.mitarix.doodle.ui.activity.DoodleActivity
import se.elvivel.android.domain.attachments.AttachmentOutgoingQuality
import se.elvivel.android.ui.bottomdialog.BottomDialogListFragment
import se.elvivel.android.ui.bottomdialog.BottomDialogListOptions

class GalleryActionListener(private val activity: GalleryActivity, private val action : Int) : View.OnClickListener {

    override fun onClick(view: View) {
            when (action) {
                ALBUM_CLICK -> {
                    // This toggles the album popup, and activity.dismissPopups() is called only
                    // when the popup has just become visible.
                    activity.viewBinding.albumsPopup.visibility =
                        if (activity.viewBinding.albumsPopup.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                    if (activity.viewBinding.albumsPopup.visibility == View.VISIBLE) activity.dismissPopups()
                }
                SELECTION_CHANGE_CLICK -> {
                    val mediaTypes = activity.presenter.selectedItems
                    // An empty selection does nothing. Otherwise the presenter's own selected list
                    // is handed to the view along with the enableAddText option.
                    if (mediaTypes.size > 0) {
                        val options = activity.presenter.openPickOptions
                        activity.presenter.view.confirmSelection(mediaTypes, options.enableAddText)
                    }
                }
                DOODLE_CLICK -> {
                    val media = activity.presenter.selectedItems
                    // Doodling starts only when exactly one item is selected. Its uri string is
                    // parsed into a Uri, and a st_temp file under the app's data directory goes
                    // with it.
                    if (media.size == 1) {
                        DoodleActivity.launch(
                            activity.presenter.view.context as Activity,
                            File(activity.presenter.view.context.applicationInfo.dataDir, "st_temp"),
                            Uri.parse(media[0].uri),
                            30,
                            activity.presenter.doodleOptions)
                    }
                }
                CLOSE_CLICK -> activity.finish()
                DONE_CLICK -> activity.presenter.finishSelection()
                // Cancel reports RESULT_OK without result data before finishing, while CLOSE_CLICK
                // finishes without setting any result.
                CANCEL_CLICK -> {
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                }
                else -> {
                    val quality = AttachmentOutgoingQuality.buildDialogItems(activity.presenter.outgoingQuality)
                    val dialog = BottomDialogListFragment()
                    dialog.arguments = bundleOf(
                            "options" to BottomDialogListOptions(activity.getString(R.string.message_quality_title), quality)
                    )
                    dialog.show(activity.supportFragmentManager, "SelectionDialog")
                }
            }
    }

    companion object {
        const val ALBUM_CLICK = 0
        const val SELECTION_CHANGE_CLICK = 1
        const val DOODLE_CLICK = 2
        const val CLOSE_CLICK = 3
        const val DONE_CLICK = 4
        const val CANCEL_CLICK = 5
        const val QUALITY_CLICK = 6
    }
}
