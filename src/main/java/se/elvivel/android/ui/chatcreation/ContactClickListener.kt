/*
 * Forwards a contact row click to the view holder's contact click listener, and the argument order
 * of the two public constructors picks the kind.
 */
package se.elvivel.android.ui.chatcreation

import android.view.View
import se.elvivel.android.domain.contact.Contact

class ContactClickListener private constructor(private val kind:Int, val viewHolder:ContactsAdapter.ContactViewHolder, private val contact:Contact) : View.OnClickListener { 

  override fun onClick(view:View) { when (kind) 
  {
    // Kind 0 (contact first) reports a title click only for mobile numbers and does nothing
    // otherwise; kind 1 reports a long click.
    0 -> if (contact.isMobileNumber) 
    {
      viewHolder.contactClickListener.onContactTitleClicked(contact)
    }
    else -> viewHolder.contactClickListener.onContactLongClicked(contact)
  } }

  constructor(contact:Contact, viewHolder:ContactsAdapter.ContactViewHolder) 
    : this(0, viewHolder, contact)

  constructor(viewHolder:ContactsAdapter.ContactViewHolder, contact: Contact) 
    : this(1, viewHolder, contact)
}
