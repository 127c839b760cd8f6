/*
 * Error callback that discards every exception it is given.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

internal object ErrorIgnoringLambda : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        // Errors are ignored.
    }
}
