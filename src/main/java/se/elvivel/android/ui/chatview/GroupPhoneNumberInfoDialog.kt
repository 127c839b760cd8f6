/*
 * Empty class with only a companion object and no state of its own.
 */
package se.elvivel.android.ui.chatview

class GroupPhoneNumberInfoDialog {
    companion object
}
