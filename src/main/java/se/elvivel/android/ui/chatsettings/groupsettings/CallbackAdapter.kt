/*
 * Wraps a () -> Unit lambda and forwards each invocation to it unchanged.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

internal class CallbackAdapter(
    private val function: () -> Unit
) : () -> Unit {

    override fun invoke() = function()

}
