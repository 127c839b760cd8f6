/*
 * Draws one row per recipient of a message: the name, a status line, a status icon or a warning,
 * and an avatar. Rows arrive as lists of DlrViewViewModel.DlrRowData submitted to the
 * AsyncListDiffer. The differ computes changes off the main thread and then updates this adapter,
 * so every read goes through differ.currentList. Rows are matched by user id and redrawn when
 * their row data are no longer equal.
 */
package se.elvivel.android.ui.chatview.dlrview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import se.elvivel.android.ui.chatview.views.CircleDlrView
import se.elvivel.android.ui.common.image.SupertextAvatarView

class DlrViewAdapter(context: Context) : RecyclerView.Adapter<DlrViewAdapter.MediaHolder>() {
	val differ = AsyncListDiffer(this, DIFF_CALLBACK)

	override fun getItemCount() = differ.currentList.size

	override fun onCreateViewHolder(parent: ViewGroup, ViewType: Int): MediaHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_chat_user_dlr, parent, false)
		return MediaHolder(view)
	}

	/**
	 * Each result is later used as a format pattern with one string argument. The fallback keeps a
	 * %1$s slot, so the SMS mark and time still appear after "?". Codes other than 1, 2 or 3 take
	 * the fallback.
	 */
	private fun getStatusText(context: Context, status: Int) =
			when (status) {
				1 -> {
					context.getString(R.string.message_status_delivered)
				}
				2 -> {
					context.getString(R.string.message_status_failed)
				}
				3 -> {
					context.getString(R.string.message_status_read)
				}
				else -> {
					"? %1\$s"
				}
			}

	override fun onBindViewHolder(holder: MediaHolder, position: Int) {
		val mediaHolder = holder
		val rowData = differ.currentList[position]
		val user = rowData.user
		var displayName = user.getDisplayName()
		val isSelf = user.isSelf
		if (isSelf) {
			displayName += " (" + mediaHolder.nameText.context.getString(R.string.global_suffix_you) + ")"
		}
		mediaHolder.nameText.text = displayName
		val message = rowData.message
		// The message's author gets a "created" line with the message time instead of a delivery
		// status. After that, isVerified is checked, and it selects the invited case.
		val isSameUser = user.userId == message.userId
		val isInvite = user.isVerified

		val dlrText = mediaHolder.dlrText
		var statusText = if (isSameUser) {
			val bylinePart = mediaHolder.nameText.context.getString(R.string.dlr_view_status_created)
			val timePart = message.getDisplayTime().formatRelativeDate(dlrText.context)
			"$bylinePart ($timePart)"
		} else if (isInvite) {
			"(" + mediaHolder.nameText.context.getString(R.string.global_invited) + ")"
		} else {
			getStatusText(mediaHolder.nameText.context, rowData.status)
		}
		val viaSms = rowData.viaSms
		val smsMark = if (viaSms) {
			val smsText = dlrText.context.getString(R.string.dlr_view_status_sms)
			"$smsText "
		} else {
			""
		}
		val relativeDate = rowData.time?.formatRelativeDate(dlrText.context) ?: ""
		// statusText is the pattern, and the SMS mark plus the relative time are its argument. For
		// example, "SMS " and "5 min" fill %1$s with "SMS 5 min". The created and invited texts
		// also receive the argument, and a pattern without a slot leaves it out.
		val status = String.format(statusText, smsMark + relativeDate)
		dlrText.text = status

		// Invited rows show the warning icon instead of the status icon, and the status icon is
		// set only when it is visible.
		mediaHolder.dlrWarning.isVisible = isInvite
		mediaHolder.dlrStatusIcon.isVisible = !isInvite

		if (!isInvite) {
			mediaHolder.dlrStatusIcon.setStatus(rowData.status)
		}

		// Users with an image load its thumbnail; the others get a letters avatar built from the
		// user id and display name.
		if (user.hasImage()) {
			mediaHolder.avatar.loadAvatarByChatType(mediaHolder.avatar.context, 0, user.image?.getThumbnailUrl())
		} else {
			mediaHolder.avatar.setLettersAvatarData(user.userId, user.getDisplayName())
		}

		mediaHolder.avatar.setWithStory(user.hasActiveStories())
	}

	/**
	 * Uses the user id, the same identity the diff callback uses to match rows.
	 */
	override fun getItemId(position: Int) = differ.currentList[position].user.userId

	class MediaHolder(view: View) : RecyclerView.ViewHolder(view) {
		val dlrStatusIcon: CircleDlrView = view.findViewById(R.id.dlr_status_icon)
		val dlrWarning: ImageView = view.findViewById(R.id.dlr_warning)
		val avatar: SupertextAvatarView = view.findViewById(R.id.avatar)
		val nameText: TextView = view.findViewById(R.id.name)
		val dlrText: TextView = view.findViewById(R.id.dlr)
	}


	companion object {
		val DIFF_CALLBACK = object : DiffUtil.ItemCallback<DlrViewViewModel.DlrRowData>() {
			override fun areItemsTheSame(oldDlrRowData: DlrViewViewModel.DlrRowData, newDlrRowData: DlrViewViewModel.DlrRowData): Boolean {
				return oldDlrRowData.user.userId == newDlrRowData.user.userId
			}

			override fun areContentsTheSame(oldDlrRowData: DlrViewViewModel.DlrRowData, newDlrRowData: DlrViewViewModel.DlrRowData): Boolean {
				// Relies on DlrRowData equality, so a row counts as unchanged only when every
				// field that equals compares still matches.
				return oldDlrRowData == newDlrRowData
			}
		}

	}
}
