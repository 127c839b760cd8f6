/*
 * Hosts ContactsAppSettingsFragment in the shared toolbar layout, adding it only on a fresh start
 * because after recreation the fragment manager restores the fragment and a second add would stack
 * a duplicate.
 */
package se.elvivel.android.ui.appsettings.contacts

import android.os.Bundle
import se.elvivel.android.R
import se.elvivel.android.ui.common.BaseActivity

class ContactsAppSettingsActivity :
    BaseActivity(R.layout.activity_include_toolbar_and_layout_content) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.activityFragmentContainer, ContactsAppSettingsFragment.createInstance())
                .commit()
        }
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }

}
