/*
 * A no-argument callback that does nothing, for callers that require an action.
 */
package se.elvivel.android.ui.community.page

object EmptyAction: Function0<Unit> {
    override fun invoke() { /* do nothing */}
}
