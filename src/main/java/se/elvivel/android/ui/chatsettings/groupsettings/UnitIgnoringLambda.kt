/*
 * A stateless (Unit) -> Unit that ignores its argument and does nothing.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

internal object UnitIgnoringLambda : (Unit) -> Unit {

    override fun invoke(p1: Unit) = Unit

}
