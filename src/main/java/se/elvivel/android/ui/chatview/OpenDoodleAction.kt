/*
 * Launches DoodleActivity with the message image as its background and the data's destination path
 * as its export directory. The options from OpenDoodleData are passed on unchanged, with 300 as
 * the result code.
 */
package se.elvivel.android.ui.chatview

import java.io.File
import se.mitarix.doodle.ui.activity.DoodleActivity
import se.elvivel.android.ui.chatview.MessageActionViewModel.OpenDoodleData

/** Starts doodle activity where user can edit an image file. */
internal class OpenDoodleAction(
    private val activity: ChatViewActivity,
) : (OpenDoodleData) -> Unit {
    override fun invoke(data: OpenDoodleData) {
        DoodleActivity.launch(
            parent = activity,
            exportDir = File(data.destination),
            backgroundImage = data.imageUri,
            resultCode = 300,
            options = data.options,
        )
    }
}
