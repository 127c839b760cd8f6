/*
 * Routes file clicks from the competition vote layout into the chat activity: URLs become events
 * on the chat view model, and local documents open through a ViewLocalDocumentObserver.
 */
package se.elvivel.android.ui.chatview

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.ui.chatview.MessageClickHandlerViewModel.OpenLocalDocument
import se.elvivel.android.ui.competition.CompetitionVoteLayoutFileClickListener

internal class ChatViewFileClickListener(private val activity: ChatViewActivity): CompetitionVoteLayoutFileClickListener {
	override fun onFileClick(url: String) {
		activity.chatViewModel.openPersonaEvent.postEvent(url)
	}

	override fun onOpenLocalDocumentClick(document: OpenLocalDocument) {
		// A new observer is created for each click and invoked at once with the document.
		ViewLocalDocumentObserver(activity)(document)
	}
}
