/*
 * Starts the file's own save intent, and its result comes back to the fragment under request code
 * 71.
 */
package se.elvivel.android.ui.favorite

import se.elvivel.android.file.SupertextFile

internal class SaveFileHandler(private val fragment: BaseMessageListFragment) : (SupertextFile) -> Unit {
    override fun invoke(file: SupertextFile) {
        fragment.startActivityForResult(file.createSaveIntent(), 71)
    }
}
