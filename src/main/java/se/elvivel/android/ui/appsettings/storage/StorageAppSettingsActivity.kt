/*
 * Hosts StorageAppSettingsFragment inside the basic container layout.
 */
package se.elvivel.android.ui.appsettings.storage

import android.os.Bundle
import se.elvivel.android.R
import se.elvivel.android.ui.common.BaseActivity

class StorageAppSettingsActivity : BaseActivity(R.layout.activity_basic_container) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, StorageAppSettingsFragment.newInstance())
                .commit()
        }
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
