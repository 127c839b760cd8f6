/*
 * Builds doodle-opening data from a file path string and posts it as an event on the view model.
 */
package se.elvivel.android.ui.chatview

import android.net.Uri
import java.io.File
import se.mitarix.utils.livedata.postEvent

internal suspend fun openDoodle(messageVm: MessageActionViewModel, uriStr: String) {
	// The edited output goes to the absolute path of the attachments temp directory.
	messageVm.openDoodle.postEvent(
		MessageActionViewModel.OpenDoodleData(
			imageUri = Uri.fromFile(File(uriStr)),
			destination = messageVm.supertextPath.attachmentsTempDir.absolutePath,
			options = messageVm.getDoodleOptions(),
		)
	)
}
