/*
 * Shows WelcomeHybridBottomDialogFragment with the observed Boolean stored under
 * "extra_create_group". The flag goes into the fragment's arguments Bundle, which the fragment
 * manager keeps when the fragment is recreated.
 */
package se.elvivel.android.ui.main

import android.os.Bundle

class MainActivitySubscribeLiveDataInlined6(private val activity: MainActivity) : (t: Any) -> Unit {
    override fun invoke(value: Any) {
        val t = value as Boolean
        WelcomeHybridBottomDialogFragment().apply {
            arguments = Bundle().apply {
                putBoolean("extra_create_group", t)
            }
        }.show(activity.supportFragmentManager, "WelcomeHybridDialog")
    }
}
