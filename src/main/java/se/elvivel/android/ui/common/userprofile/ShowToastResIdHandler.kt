/*
 * Toasts a string resource id; the Number cast accepts any boxed numeric type before toInt.
 */
package se.elvivel.android.ui.common.userprofile

import se.mitarix.utils.showToastResId

private class ShowToastResIdHandler(
    private val activity: UserProfileActivity
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        val idRes = (p1 as Number).toInt()
        activity.showToastResId(idRes)
    }
}
