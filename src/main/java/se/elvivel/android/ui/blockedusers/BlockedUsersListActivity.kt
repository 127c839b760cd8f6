/*
 * Hosts the blocked-users settings fragment in the container of its layout.
 */
package se.elvivel.android.ui.blockedusers

import android.os.Bundle

import se.elvivel.android.R
import se.elvivel.android.ui.common.BaseActivity

class BlockedUsersListActivity : BaseActivity(R.layout.activity_blocked_users) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the existing fragment, so adding one
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.container, BlockedUsersListAppSettingsFragment(), null)
            transaction.commit()
        }
    }
}
