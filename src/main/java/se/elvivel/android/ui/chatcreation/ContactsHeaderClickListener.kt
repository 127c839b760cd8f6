/*
 * Sends a header click to the adapter's onContactClick with a string from the header's context:
 * kind 0 passes one string resource unchanged, and any other kind passes another resource
 * formatted with the app name; both resources are referenced by numeric id.
 */
package se.elvivel.android.ui.chatcreation

import android.view.View
import se.elvivel.android.R

class ContactsHeaderClickListener(
    val adapter: ChatCreationContactsDataAdapter,
    val header: ChatCreationContactsDataAdapter.HeaderDataViewHolder,
    val kind: Int
) : View.OnClickListener {
    
    override fun onClick(v: View?) {
        when(kind) {
            0 -> adapter.onContactClick(header.title.context.getString(2131951881))
            else -> with( header.title ) {
                adapter.onContactClick(
                    String.format(
                        context.getString(2131951878),
                        context.getString(R.string.app_name)
                    )
                )
            }
        }
    }
}
