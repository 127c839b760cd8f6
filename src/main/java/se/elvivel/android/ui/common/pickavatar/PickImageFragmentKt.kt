/*
 * Builds a PickImageFragment with the default size limit and the given source, and shows it under
 * the tag "SelectionDialog". When an activity shows it, the activity is the result host; when a
 * fragment shows it through childFragmentManager, that fragment becomes parentFragment and
 * receives the results.
 */
package se.elvivel.android.ui.common.pickavatar

import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.common.BaseFragment

fun BaseActivity.showFromActivity(
    pick: SourcePick
) {
    val fragment = PickImageFragment.newInstance(
        PickImageFragment.PickAvatarOptions(
            sourcePick = pick
        )
    )
    fragment.show(supportFragmentManager, "SelectionDialog")
}

/**
 * The extension function above compiles to the same JVM signature, so this wrapper needs a
 * distinct JVM name.
 */
@JvmName("showFromActivityFor")
fun showFromActivity(activity: BaseActivity, from: SourcePick) = activity.showFromActivity(from)

fun BaseFragment.showFromFragment(
    pick: SourcePick
) {
    val fragment = PickImageFragment.newInstance(
        PickImageFragment.PickAvatarOptions(
            sourcePick = pick
        )
    )
    fragment.show(childFragmentManager, "SelectionDialog")
}
