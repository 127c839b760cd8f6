/*
 * Applies view-model updates to ForwardActivity, with the mode fixed at construction choosing the
 * reaction, so one class can serve as the observer for several LiveData. The value arrives untyped
 * and each branch casts it, so an observer must only watch data whose type matches its mode: a
 * list for 2, a Boolean for 3, 5 and 7, a ForwardAction for 6 and a String for any mode above 7.
 * Modes 0, 1 and 4 ignore the value.
 */
package se.elvivel.android.ui.forward

import android.app.AlertDialog
import android.view.LayoutInflater
import android.widget.TextView
import androidx.lifecycle.Observer
import se.mitarix.utils.DialogActionListener
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R

class ForwardObserver(
    private val activity: ForwardActivity,
    private val mode: Int
) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (mode) {
            0 -> {
                activity.permissionGroup.request(
                    ForwardPermissionListener(activity)
                )
            }
            1 -> {
                // The dialog is not cancelable, so OK, whose listener finishes the activity, is
                // the only way out; the message fills the max_forward_count format with the app
                // name.
                AlertDialog.Builder(activity).apply {
                    setCancelable(false)
                    setMessage(
                        String.format(
                            activity.getString(R.string.max_forward_count),
                            activity.getString(R.string.app_name)
                        )
                    )
                    setPositiveButton(R.string.ok, DialogActionListener.finishActivity)
                }.show()
            }
            2 -> {
                // Copies into a new list because AsyncListDiffer ignores a submitList call with
                // the very instance it already holds.
                val list = (value as List<ForwardAction>).toMutableList()
                activity.adapter.differ.submitList(list)
            }
            3 -> {
                // True and false call different methods on forwardButton with the same arguments.
                if (value as Boolean) {
                    activity.viewBinding.forwardButton.m(
                        null, true
                    )
                } else {
                    activity.viewBinding.forwardButton.h(
                        null, true
                    )
                }
            }
            4 -> {
                activity.finish()
            }
            5 -> {
                if (value as Boolean) {
                    // The isShowing checks make repeated true or false values harmless.
                    if (!activity.progressDialog.isShowing) {
                        activity.progressDialog.show()
                    }
                } else {
                    if (activity.progressDialog.isShowing) {
                        activity.progressDialog.dismiss()
                    }
                }

            }
            6 -> {
                val action = value as ForwardAction
                // Names the target now being sent to; the value is dropped if the progress dialog
                // is not showing.
                if (activity.progressDialog.isShowing) {
                    activity.progressDialog.setMessage(
                        String.format(
                            activity.getString(R.string.forward_sending_message_to),
                            action.name
                        )
                    )
                }
            }
            7 -> {
                val show = value as Boolean
                activity.viewBinding.createGroupButton.setVisibleOrGone(show)
            }
            else -> {
                val failedCount = value as String
                // Retry (mode 0) dismisses and reruns forwarding of the selected rows; Cancel
                // (mode 1) dismisses and closes the activity. The string is shown as it is in the
                // dialog label.
                val positiveAction = ForwardDialogClickListener(activity, 0)
                val negativeAction = ForwardDialogClickListener(activity, 1)

                val builder = FailedActionsDialog(activity)
                val inflater = LayoutInflater.from(activity)
                val dialogLayout = inflater.inflate(R.layout.failed_message_dialog, null)
                dialogLayout.findViewById<TextView>(R.id.label).text = failedCount
                builder.setView(dialogLayout)
                builder.setNegativeButton(R.string.cancel, negativeAction)
                builder.setPositiveButton(R.string.retry, positiveAction)
                builder.show()
            }
        }
    }
}
