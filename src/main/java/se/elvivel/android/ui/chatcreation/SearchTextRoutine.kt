/*
 * Emits the search text into the result flow as a string. Null text is ignored.
 */
package se.elvivel.android.ui.chatcreation

suspend fun ChatCreationViewModel.searchText(
    text: CharSequence?,
) {
    text?.let {
        resultFlow.emit(text.toString())
    }
}
