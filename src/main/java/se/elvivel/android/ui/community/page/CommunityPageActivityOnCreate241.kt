package se.elvivel.android.ui.community.page

/**
 * A stateless no-op callback, so one shared object serves every caller.
 */
object CommunityPageActivityOnCreate241: Function0<Unit> {
    override fun invoke() { /* do nothing */}
}
