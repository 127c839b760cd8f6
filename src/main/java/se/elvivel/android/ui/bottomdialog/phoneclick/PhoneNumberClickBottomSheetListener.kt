/*
 * Actions the phone number dialog forwards to its host; only chat, create group and save in
 * phonebook also receive the contact name, which may be null.
 */
package se.elvivel.android.ui.bottomdialog.phoneclick

interface PhoneNumberClickBottomSheetListener {
    fun openSmsThread(phone: String)
    fun call(phone: String)
    fun shareNumber(phone: String)
    fun createGroup(phone: String, name: String?)
    fun copyNumber(phone: String)
    fun openChat(phone: String, name: String?)
    fun saveInPhonebook(phone: String, name: String?)
}
