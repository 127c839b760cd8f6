/*
 * Creates the community page view binding for an activity by finding its root view and binding the
 * generated class to views already there, rather than inflating a layout.
 */
package se.elvivel.android.ui.community.page

import androidx.activity.ComponentActivity

import by.kirich1409.viewbindingdelegate.internal.findRootView

import se.elvivel.android.databinding.ActivityCommunityPageBinding

class CommunityPageBindingFactory : (ComponentActivity) -> ActivityCommunityPageBinding {

    override fun invoke(activity: ComponentActivity): ActivityCommunityPageBinding {
        val rootView = findRootView(activity)
        return ActivityCommunityPageBinding.bind(rootView)
    }
}
