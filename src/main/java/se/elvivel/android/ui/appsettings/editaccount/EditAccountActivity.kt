/*
 * Hosts EditAccountFragment in the shared toolbar layout, adding it only when there is no saved
 * state because the fragment manager restores it on recreation and a second add would duplicate
 * it.
 */
package se.elvivel.android.ui.appsettings.editaccount

import android.os.Bundle
import se.elvivel.android.R
import se.elvivel.android.ui.common.BaseActivity

class EditAccountActivity :
    BaseActivity(R.layout.activity_include_toolbar_and_layout_content) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.activityFragmentContainer, EditAccountFragment.createInstance())
                .commit()
        }
    }


    companion object {
        const val DEFAULT_FLAGS = 0
    }

}
