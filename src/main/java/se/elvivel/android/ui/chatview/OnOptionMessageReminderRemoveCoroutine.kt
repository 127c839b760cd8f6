/*
 * Removes reminders by their ids through the view model's reminders.
 */
package se.elvivel.android.ui.chatview

private suspend fun removeReminders(messageVm: MessageActionViewModel, ids: List<String>) {
	messageVm.reminders.removeReminders(reminderIds = ids)
}
