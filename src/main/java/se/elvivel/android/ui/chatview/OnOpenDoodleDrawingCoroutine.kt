package se.elvivel.android.ui.chatview

import android.net.Uri
import se.mitarix.utils.livedata.postEvent

/**
 * Unlike openDoodle, the given Uri is passed on unchanged rather than rebuilt from a path.
 */
private suspend fun MessageActionViewModel.openDoodleDrawing(inputUri: Uri) {
	loadingState.postEvent(
		MessageActionViewModel.OpenDoodleData(
			uri = inputUri,
			basePath = supertextPath.getTempFilesPath().absolutePath,
			options = getDoodleOptions(),
		)
	)
}
