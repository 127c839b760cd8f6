/*
 * Hosts the app info screen inside a white-toolbar layout by placing an AppInfoFragment into the
 * layout container.
 */
package se.elvivel.android.ui.appsettings.appinfo

import android.os.Bundle
import androidx.fragment.app.commit
import se.elvivel.android.R
import se.elvivel.android.ui.common.BaseActivity

class AppInfoActivity : BaseActivity(contentLayout = R.layout.activity_white_toolbar) {

    companion object {
        const val requestCode = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment manager restores the fragment on recreation, so adding it again here would
        // stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                add(R.id.layout_container, AppInfoFragment.newInstance())
            }
        }
    }
}
