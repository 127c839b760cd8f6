/*
 * Passes each observed Int to the bottom navigation's setMenu; a payload of any other type throws
 * ClassCastException at the cast.
 */
package se.elvivel.android.ui.main

internal class MainActivitySubscribeLiveData1(private val activity: MainActivity) : (t: Any) -> Unit {
    override fun invoke(value: Any) {
        val t = value as Int
        activity.viewBinding.bottomNavigation.setMenu(t)
    }
}
