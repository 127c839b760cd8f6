/*
 * Returns a callback that posts the given string resource as an error event.
 */
package se.elvivel.android.ui.chatview

import se.mitarix.utils.livedata.Event

internal fun MessageActionViewModel.attachmentDownloadErrorHandler(): (Int) -> Unit = { s ->
    errorMessages.postValue(Event(resourceProvider.getString(s)))
}
