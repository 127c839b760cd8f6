/*
 * Starts the save intent built by the SupertextFile. Its outcome returns through the activity's
 * onActivityResult with request code 71.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.file.SupertextFile

/** Start file picker dialog. */
internal class PickFileAction(
    private val activity: ChatViewActivity,
) : (SupertextFile) -> Unit {
    override fun invoke(file: SupertextFile) {
        val intent = file.createSaveIntent()
        activity.startActivityForResult(intent, 71)
    }
}
