/*
 * Adapts two lambdas to FileIconView's click interface, so CompetitionFileDataRow can pass plain
 * functions as callbacks.
 */
package se.elvivel.android.ui.competition

import se.elvivel.android.ui.chatview.views.FileIconView

class OpenFileListener(private val onOpenFile: () -> Unit, private val onCancel: () -> Unit) :
    FileIconView.FileIconClickListener {
    override fun onClick() {
        onCancel()
    }

    override fun onLongClick() {
        onOpenFile()
    }
}
