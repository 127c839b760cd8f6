/*
 * Callback for clicks on files in a competition vote layout, either by remote file URL or as a
 * local document.
 */
package se.elvivel.android.ui.competition

import se.elvivel.android.ui.chatview.MessageClickHandlerViewModel

interface CompetitionVoteLayoutFileClickListener {

    fun onFileClick(fileUrl: String)
    fun onOpenLocalDocumentClick(document: MessageClickHandlerViewModel.OpenLocalDocument)
}
