/*
 * Handles confirm clicks for several dialogs, where action decides both the behaviour and how
 * view, target and dialog are cast. Action 1 passes entered text to a callback, 2 reports a
 * checkbox state, 0 sends a poll message, and any other value stores an SMS dialog opt-out. If an
 * action gets arguments of the wrong types, a ClassCastException is thrown.
 */
package se.elvivel.android.ui.chatview

import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import se.mitarix.utils.livedata.Event
import se.elvivel.android.R
import se.elvivel.android.app.LocaleUtils
import se.elvivel.android.databinding.DialogImageNewPollBinding
import se.elvivel.android.ui.chatcreation.ImageDialog
import se.elvivel.android.ui.chatview.composemessage.InputMessageView

class DialogConfirmClickListener(val action: Int,
								 val view: KeyEvent.Callback,
								 val target: Any,
								 val dialog: Any) : View.OnClickListener {
	override fun onClick(v: View) {
		when (action) {
			1 -> (view as TextInputEditText).apply {
				(target as (String) -> Unit)(text.toString())
				(dialog as AlertDialog).dismiss()
			}
			2 -> {
				with(view as AlertDialog) {
					// The dialog is cancelled first; the checkbox is then read from the separate
					// dialog view, not from the cancelled dialog.
					cancel()
					with(target as (Boolean) -> Unit) {
						invoke((dialog as View).findViewById<CheckBox>(R.id.filter_messages_checkbox).isChecked)
					}
				}
			}
			0 -> {
				with(view as ChatViewActivity) {
					val binding = target as DialogImageNewPollBinding
					val input = binding.question.text.toString()
					val yes = binding.optionYes.text.toString()
					val no = binding.optionNo.text.toString()
					// Any blank field posts a warning and returns without dismissing, so the
					// dialog stays open for editing.
					if (input.isBlank() || yes.isBlank() || no.isBlank()) {
						with(chatViewModel) {
							warningEvent.postValue(Event(ChatViewModel.WarningMessage(R.string.poll_error_fill_in_all_fields)))
						}
						return
					} else {
						var message = when (LocaleUtils.currentLocale?.language) {
							"in", "id" -> "poling:"
							else -> "poll:"
						}
						message = message.replaceFirstChar { it.uppercase() }

						// For a locale other than in or id, question "Lunch?" with options "Pizza"
						// and "Salad" gives "Poll:", a blank line, the question, a blank line,
						// then one marker line per option ending in "= Pizza" and "= Salad ".
						message += "\n\n$input\n\n\uD83D\uDC4D = " + yes + "\n" + "\uD83D\uDC4E = " + no + " \n"

						chatViewModel.messagesModule.sendTextMessage(
							chatViewModel.chatID, InputMessageView.SendMentionTextData(message),
							chatViewModel.messagePreview.replyTo,
							chatViewModel.chatViewType.getChannelData()
						)

						// Preview and draft are cleared only after sending, because the send reads
						// messagePreview.replyTo.
						chatViewModel.clearPreview(true)

						chatViewModel.clearChatDraft()

						chatViewModel.statsModule.track("content_sent_poll", null)
						(dialog as ImageDialog).dismiss()

						return
					}
				}
			}
			else -> {
				val checkBox = view as CheckBox

				if (checkBox.isChecked) {
					with(target as SmsInstructionDialog) {
						appSp.value.putBoolean("never_show_sms_info_dialog", true)
					}
				}
				(dialog as AlertDialog).dismiss()
			}
		}
	}
}
