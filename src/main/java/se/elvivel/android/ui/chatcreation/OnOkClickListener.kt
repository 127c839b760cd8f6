/*
 * Callback that receives a name once the user has entered one.
 */
package se.elvivel.android.ui.chatcreation

interface OnOkClickListener {
    fun onNameEntered(name: String)
}
