/*
 * A shared no-op callback for places that require a no-argument action.
 */
package se.elvivel.android.ui.common.userprofile

private object EmptyAction : () -> Unit {

    override fun invoke() {}
}
