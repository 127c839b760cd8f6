/*
 * Empties the fragment back stack on each emission. A null name with POP_BACK_STACK_INCLUSIVE pops
 * every entry, not only the top one.
 */
package se.elvivel.android.ui.main

import androidx.fragment.app.FragmentManager

internal class MainActivitySubscribeLiveData24(private val activity: MainActivity) : (t: Any) -> Unit {
    override fun invoke(value: Any) {
        // Clears the whole fragment back stack
        activity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}
