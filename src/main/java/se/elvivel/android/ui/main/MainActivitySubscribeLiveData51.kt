/*
 * Puts the navigation's inbox fragment into the main container with inbox_mode 0 in its arguments
 * and the tag "Inbox". It then selects the chat item of the bottom menu.
 */
package se.elvivel.android.ui.main

import android.os.Bundle
import se.elvivel.android.R

class MainActivitySubscribeLiveData51(val activity: MainActivity) : (Unit) -> Unit {
    override fun invoke(p1: Unit) {
        val navigation = activity.navigation
        val transaction = navigation.fragmentManager.d()
        val b = Bundle()
        b.putInt("inbox_mode", 0)

        // The arguments are replaced with a new bundle on every call, so any earlier arguments on
        // the shared inbox fragment are dropped.
        navigation.inboxFragment.arguments = b
        transaction.n(R.id.container, navigation.inboxFragment, "Inbox")
        transaction.d()

        activity.binding.bottomMenu.selectItemById(R.id.menu_chat)
    }
}
