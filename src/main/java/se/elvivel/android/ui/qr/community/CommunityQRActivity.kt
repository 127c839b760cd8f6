/*
 * Hosts a CommunityQRFragment in the generic container and passes it the CommunityEntity that the
 * launching Intent carries under COMMUNITY_EXTRA_KEY. There is no start helper, so callers put
 * that extra themselves. The toolbar's home button acts like back.
 */
package se.elvivel.android.ui.qr.community

import android.os.Bundle
import android.view.MenuItem
import se.elvivel.android.R
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.ui.common.BaseActivity

class CommunityQRActivity : BaseActivity(R.layout.activity_generic) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Skipped after recreation, because the fragment manager restores the tagged fragment and
        // its arguments.
        if (savedInstanceState == null) {
            val qrFragment = CommunityQRFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(
                        COMMUNITY_EXTRA_KEY,
                        intent.getSerializableExtra(COMMUNITY_EXTRA_KEY) as CommunityEntity
                    )
                }
            }
            with(supportFragmentManager.beginTransaction()) {
                replace(R.id.generic_container, qrFragment, QR_FRAGMENT_TAG)
                commit()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val COMMUNITY_EXTRA_KEY = "community_id"
        private const val QR_FRAGMENT_TAG = "community_qr_tag"
        /**
         * Key of the only page in CommunityQRFragment.fragmentsMap.
         */
        const val DEFAULT_ID = 0
    }
}
