/*
 * Callbacks the link dialog calls with the chosen link, one for each action.
 */
package se.elvivel.android.ui.bottomdialog.linckclick

interface WebLinkClickDialogListener {
    fun onOpenLink(link: String)
    fun onCopyLink(link: String)
    fun onShareLink(link: String)
}
