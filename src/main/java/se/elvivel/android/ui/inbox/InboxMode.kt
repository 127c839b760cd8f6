/*
 * Integer constants naming two inbox modes, nicknames and groups.
 */
package se.elvivel.android.ui.inbox

class InboxMode {
    companion object {
        const val MODE_NICKNAMES = 1
        const val MODE_GROUPS = 2
    }
}
