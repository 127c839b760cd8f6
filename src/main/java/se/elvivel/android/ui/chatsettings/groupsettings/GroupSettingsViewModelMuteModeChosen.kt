/*
 * Returns a callback that applies the chosen role only when invoked.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

fun GroupSettingsViewModel.muteModeChosen(newRole: Int): () -> Unit {
    return {
        setUserRole(newRole)
    }
}
