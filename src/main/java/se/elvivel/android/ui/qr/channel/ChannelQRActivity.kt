/*
 * Hosts a ChannelQRFragment in the generic container and hands it the ChannelEntity that arrived
 * in the launching Intent under CHANNEL_EXTRA_KEY. startChannelQR builds that Intent, and the
 * toolbar's home button acts like back.
 */
package se.elvivel.android.ui.qr.channel

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import se.elvivel.android.R
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.ui.common.BaseActivity

class ChannelQRActivity : BaseActivity(R.layout.activity_generic) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only on a fresh start: after recreation the fragment manager restores the tagged
        // fragment with its arguments, and replacing it would discard that restored instance.
        if (savedInstanceState == null) {
            val qrFragment = ChannelQRFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(
                        CHANNEL_EXTRA_KEY,
                        intent.getSerializableExtra(CHANNEL_EXTRA_KEY) as ChannelEntity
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
        /**
         * The same key names the Intent extra and the fragment argument, and ChannelQRFragment
         * reads it back.
         */
        const val CHANNEL_EXTRA_KEY = "channel_id"
        private const val QR_FRAGMENT_TAG = "channel_qr_tag"
        /**
         * Key of the only page in ChannelQRFragment.fragmentsMap.
         */
        const val DEFAULT_ID = 0

        /**
         * The entity travels as a Serializable extra, so any state it holds is rebuilt in the new
         * activity.
         */
        fun startChannelQR(activity: BaseActivity, channelEntity: ChannelEntity) {
            val starter = Intent(activity, ChannelQRActivity::class.java).apply {
                putExtra(CHANNEL_EXTRA_KEY, channelEntity)
            }
            activity.startActivity(starter)
        }
    }
}
