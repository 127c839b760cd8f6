/*
 * Shows grouped add-user errors, one row each, by filling a single TextView from the group's error
 * format string. The adapter reads from its own fails list instead of ArrayAdapter's storage, so
 * the count and the items come from that list. Rows are recycled through a ViewHolder kept in the
 * view's tag.
 */
package se.elvivel.android.ui.chatcreation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import se.elvivel.android.R
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.util.extensions.isNotNullOrBlank

class AddUserFailArrayAdapter(
    context: BaseActivity,
    val fails: List<GroupedErrors>
) : ArrayAdapter<GroupedErrors>(context, R.layout.item_add_user_fail) { // row layout of a failed user add

    override fun getCount(): Int {
        return fails.size
    }

    override fun getItem(position: Int): GroupedErrors {
        return fails[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val viewHolder: ViewHolder
        val errors = getItem(position)
        if (convertView == null) {
            convertView =
                LayoutInflater.from(context).inflate(R.layout.item_add_user_fail, null, true)
            viewHolder = ViewHolder(convertView)
            convertView.tag = viewHolder
        } else {
            // A recycled row already carries its holder in the tag, so findViewById is not
            // repeated.
            viewHolder = convertView.tag as ViewHolder
        }
        val contacts = errors.contacts
        val messageView = viewHolder.messageView
        val errorRes = errors.errorRes
        // Each contact is shown as its nickname or fallback, followed by the cleaned number in
        // parentheses when that number is not blank, and the entries are joined by commas, e.g.
        // "name1 (number1), name2".
        if (contacts != null && contacts.isNotEmpty()) {
            val concat = contacts.joinToString(", ") { contact ->
                val name = contact?.nicknameOrFallback
                val cleanNumber = if (contact?.phoneNumber?.cleanPhoneNumber.isNotNullOrBlank())
                    " (${contact?.phoneNumber?.cleanPhoneNumber})"
                else ""
                "$name$cleanNumber"
            }

            messageView.text = String.format(context.getString(errorRes), concat)
        } else {
            // With a null or empty contact list, the placeholder "---" fills the format slot.
            messageView.text = String.format(context.getString(errorRes), "---")
        }
        return convertView
    }

    internal class ViewHolder(view: View) {
        val messageView: TextView

        init {
            messageView = view.findViewById<View>(R.id.message) as TextView
        }
    }
}
