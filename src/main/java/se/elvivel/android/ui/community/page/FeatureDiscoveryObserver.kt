/*
 * Highlights the create-channel button with a one-step tap-target tour that uses the title and
 * text from the received discovery data.
 */
package se.elvivel.android.ui.community.page

import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import se.elvivel.android.R

class FeatureDiscoveryObserver(
    private val activity: CommunityPageActivity
): Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        val data = p1 as CommunityPageViewModel.FeatureDiscoveryData?
        val sequence = TapTargetSequence(activity)
        // A null value passes the nullable cast, but the !! below throws on it, so only non-null
        // data can reach here. The button is found by id, and the target is cancelable, so the
        // user can dismiss it.
        val target = TapTarget
            .forView(
                activity.findViewById(R.id.createChannelButton),
                data!!.title, data.text
            )
            .titleTextColor(R.color.white)
            .outerCircleAlpha(0.8f)
            .outerCircleColor(R.color.accent)
            .transparentTarget(false)
            .tintTarget(false)
            .drawShadow(true)
            .cancelable(true)

        // The sequence starts with its one target; start() does nothing while it runs.
        sequence.target(target).start()
    }
}
