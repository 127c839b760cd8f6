package se.elvivel.android.ui.community.page

import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import java.util.Collections
import se.elvivel.android.R

class CommunityPageActivityOnCreate4(
    private val activity: CommunityPageActivity
): Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        // The cast accepts null, but data!! below then throws, so a null value crashes.
        val data = p1 as CommunityPageViewModel.FeatureDiscoveryData?
        val sequence = TapTargetSequence(activity)
        // Anchored to createChannelButton, so that view must be in the current layout.
        val target = TapTarget
            .b(
                activity.findViewById(R.id.createChannelButton),
                data!!.title, data.text
            )
        target.g = R.color.white
        target.d(0.8f)
        target.f = R.color.accent
        target.m = false
        target.l = false
        target.j = true
        target.k = true

        val targets = sequence.b
        Collections.addAll(targets, target)
        // start the sequence unless it is empty or already running
        if (!targets.isEmpty() && !sequence.c) {
            sequence.c = true
            sequence.a()
        }
    }
}
