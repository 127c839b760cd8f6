/*
 * Closes the profile activity and ignores whatever argument it receives.
 */
package se.elvivel.android.ui.common.userprofile

private class FinishActivityHandler(
    private val activity: UserProfileActivity
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        activity.finish()
    }
}
