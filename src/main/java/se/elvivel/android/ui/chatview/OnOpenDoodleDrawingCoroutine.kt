/*
 * Posts open-doodle data for the given Uri unchanged, unlike openDoodle, which first builds a file
 * Uri from a path string.
 */
package se.elvivel.android.ui.chatview

import android.net.Uri
import se.mitarix.utils.livedata.postEvent

internal suspend fun MessageActionViewModel.openDoodleDrawing(inputUri: Uri) {
	openDoodle.postEvent(
		MessageActionViewModel.OpenDoodleData(
			imageUri = inputUri,
			destination = supertextPath.attachmentsTempDir.absolutePath,
			options = getDoodleOptions(),
		)
	)
}
