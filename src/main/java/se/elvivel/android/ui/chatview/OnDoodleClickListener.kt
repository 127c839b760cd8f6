/*
 * Turns a Uri callback into a view-model-scoped coroutine that posts the open-doodle event.
 */
package se.elvivel.android.ui.chatview

import android.net.Uri
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal class OnDoodleClickListener(private val messageVm: MessageActionViewModel) : (Uri) -> Unit {
	override fun invoke(uri: Uri) {
		// A Uri without a path is silently ignored.
		uri.path?.let {
			messageVm.viewModelScope.launch { openDoodle(messageVm, it) }
		}
	}
}
