/*
 * Hosts RemindersFragment in a single container layout and adds it only on first creation, because
 * after recreation the fragment manager restores the fragment that already exists.
 */
package se.elvivel.android.ui.reminder

import android.os.Bundle

import androidx.fragment.app.commit

import se.elvivel.android.R
import se.elvivel.android.ui.common.BaseActivity

class RemindersActivity : BaseActivity(R.layout.activity_with_container) {

    companion object {
        private const val INITIAL_FLAGS = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val messageFragment = RemindersFragment()
            // allowStateLoss lets the commit go ahead even after the state has been saved.
            supportFragmentManager.commit(allowStateLoss = true) {
                add(R.id.content_frame, messageFragment)
            }
        }
    }
}
