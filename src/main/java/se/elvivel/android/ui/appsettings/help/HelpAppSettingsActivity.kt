/*
 * Hosts the help settings screen: on first creation it puts a HelpAppSettingsFragment into the
 * contentView container of the shared fragment layout.
 */
package se.elvivel.android.ui.appsettings.help

import android.os.Bundle
import se.elvivel.android.R
import se.elvivel.android.ui.common.BaseActivity

class HelpAppSettingsActivity : BaseActivity(R.layout.activity_fragment) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            val mainFragment = HelpAppSettingsFragment.newInstance()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.contentView, mainFragment)
            transaction.commit()
        }
    }

    companion object {
        const val defaultIndex = 0
    }
}
