/*
 * Starts the community settings screen, passing the community id as a string extra under the key
 * community_id.
 */
package se.elvivel.android.ui.community.page

import android.content.Intent
import se.elvivel.android.ui.community.settings.CommunitySettingsActivity

class OpenCommunitySettingsObserver(private val activity: CommunityPageActivity) : (String) -> Unit {
    override fun invoke(id: String) {
        val i = Intent(activity, CommunitySettingsActivity::class.java)
            .putExtra("community_id", id)
        activity.startActivity(i)
    }
}
