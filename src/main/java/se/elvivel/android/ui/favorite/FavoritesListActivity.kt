/*
 * Hosts the favourite messages screen as a single fragment in the activity's container.
 */
package se.elvivel.android.ui.favorite

import android.os.Bundle
import androidx.fragment.app.commit
import se.elvivel.android.R
import se.elvivel.android.ui.common.BaseActivity

class FavoritesListActivity : BaseActivity(R.layout.activity_favorites) {

    companion object {
        const val requestCode = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one and a second add would duplicate it.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                add(R.id.container, FavoriteMessagesFragment())
            }
        }
    }

}
