package se.elvivel.android.util.views

import se.elvivel.android.ui.chatview.views.FileIconView
import se.elvivel.android.ui.competition.CompetitionVoteLayoutFileClickListener

internal class CompetitionVoteLayoutOpenFileListener(
        private val layout: CompetitionVoteLayout,
        private val listener: CompetitionVoteLayoutFileClickListener
) :
        FileIconView.FileIconClickListener {
    /**
     * A single click cancels the download keyed by fileId. A long click opens the file. Both need
     * setState to have run.
     */
    override fun onClick() {
        layout.competitionRepository.cancelCompetitionDownload(layout.fileId)
    }

    override fun onLongClick() {
        layout.openFile(listener)
    }
}
