/*
 * Returns the same Fragment it was constructed with on every call.
 */
package se.elvivel.android.ui.favorite

import androidx.fragment.app.Fragment

class MessageActionFragmentProducer(private val fragment: Fragment) : () -> Fragment {

    override fun invoke(): Fragment {
        return fragment
    }

}
