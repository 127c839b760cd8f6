/*
 * Starts the community QR screen. The extra under the key community_id holds the whole community
 * entity rather than an id string, so the receiving screen must read it back as that type.
 */
package se.elvivel.android.ui.community.page

import android.content.Intent
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.ui.qr.community.CommunityQRActivity

class OpenCommunityQrObserver(private val activity: CommunityPageActivity) : (CommunityEntity) -> Unit {
    override fun invoke(community: CommunityEntity) {
        val i = Intent(activity, CommunityQRActivity::class.java)
            .putExtra("community_id", community)
        activity.startActivity(i)
    }
}
