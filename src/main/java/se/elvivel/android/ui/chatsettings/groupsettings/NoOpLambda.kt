/*
 * Callback with no arguments that does nothing when invoked.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

internal object NoOpLambda : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
