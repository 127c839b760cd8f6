/*
 * Hosts the notification settings screen by placing one settings fragment into the fragmentLayout
 * container of its layout.
 */
package se.elvivel.android.ui.appsettings.notification

import android.os.Bundle
import androidx.fragment.app.commit
import se.elvivel.android.R
import se.elvivel.android.ui.common.BaseActivity

class NotificationAppSettingsActivity : BaseActivity(R.layout.activity_notification_appsettings) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is skipped on recreation because the fragment manager restores the existing
        // fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                add(R.id.fragmentLayout, NotificationsAppSettingsFragment())
            }
        }
    }

    companion object
}
