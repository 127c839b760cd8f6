/*
 * A stateless no-op, usable wherever a () -> Unit is required.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

internal object EmptyAction : () -> Unit {

    override fun invoke() = Unit
}
