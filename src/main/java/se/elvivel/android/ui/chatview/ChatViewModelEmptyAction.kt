/*
 * A zero-argument action that does nothing, for places that require a Function0<Unit> callback.
 */
package se.elvivel.android.ui.chatview

internal object ChatViewModelEmptyAction : Function0<Unit> {
    override fun invoke() {}
}
