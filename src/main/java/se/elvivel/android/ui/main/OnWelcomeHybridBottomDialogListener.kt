/*
 * Receives the welcome dialog's answer: true from its button, false on cancel.
 */
package se.elvivel.android.ui.main

interface OnWelcomeHybridBottomDialogListener {
    fun onWelcomeChoice(shouldUpload: Boolean)
}
