/*
 * Starts the activity's joinPngLauncher whenever the signal fires, passing the unit value as its
 * input.
 */
package se.elvivel.android.ui.main

class MainActivitySubscribeLiveData52(val activity: MainActivity) : (Unit) -> Unit {
    override fun invoke(p1: Unit) {
        activity.joinPngLauncher.launch(p1)
    }
}
