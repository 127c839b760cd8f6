/*
 * Shows a modal dialog telling the user how long until they may vote again for a named item. The
 * view and the AlertDialog are built once in the constructor. Each showVoteData call fills in the
 * title and duration text and then shows that same dialog.
 */
package se.elvivel.android.util.views

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import se.elvivel.android.R
import se.elvivel.android.ui.common.BaseActivity

class VoteTimerImageDialog(activity: BaseActivity) {

    private val activity: Activity = activity

    private val subtitle: TextView
    private val title: TextView
    private val okButton: Button
    val dialog: AlertDialog

    init {
        val view = activity.layoutInflater.inflate(R.layout.vote_timer_dialog, null)

        this.subtitle = view.findViewById(R.id.subtitle)
        this.title = view.findViewById(R.id.title)
        this.okButton = view.findViewById(R.id.btn_ok)

        val builder = AlertDialog.Builder(activity)
        builder.setCancelable(true)
        builder.setView(view)
        dialog = builder.create()
        // The transparent window background means the inflated layout's own shape is what appears.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    fun showVoteData(voteDialogData: VoteDialogData) {
        title.text = activity.getString(R.string.vote_dialog_title, voteDialogData.name)
        // Example: 5400 s gives 1 hour and 30 minutes, so the hours format is used. 1800 s gives 0
        // hours, so only the 30 minutes are shown, and anything under 60 s shows 0 minutes.
        val timeText = if (voteDialogData.timeInSeconds / 3600 > 0) {
           activity.getString(R.string.video_vote_duration_hours, voteDialogData.timeInSeconds / 3600, (voteDialogData.timeInSeconds % 3600 / 60))
        } else {
            activity.getString(R.string.video_vote_duration_minutes, (voteDialogData.timeInSeconds % 3600/ 60))
        }

        subtitle.text = timeText
        okButton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    data class VoteDialogData(
        val timeInSeconds: Long,
        val name: String
    )
}
