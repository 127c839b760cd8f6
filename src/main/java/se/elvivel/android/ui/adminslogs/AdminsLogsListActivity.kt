/*
 * Hosts the admin log screen. start packs the chat id, community id and optional channel id into
 * an Intent. onCreate unpacks them and stores them as arguments on a new AdminActivityLogFragment,
 * which it adds to the container. The argument keys come from the fragment's companion, so both
 * sides agree on them.
 */
package se.elvivel.android.ui.adminslogs

import android.content.Intent
import android.os.Bundle
import se.elvivel.android.R
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.adminslogs.AdminActivityLogFragment.Companion.ARG_CHANNEL_ID
import se.elvivel.android.ui.adminslogs.AdminActivityLogFragment.Companion.ARG_CHAT_ID
import se.elvivel.android.ui.adminslogs.AdminActivityLogFragment.Companion.ARG_COMMUNITY_ID
import se.elvivel.android.ui.common.BaseActivity

class AdminsLogsListActivity : BaseActivity(R.layout.activity_default_container) {

    companion object {
        const val UNSET = 0

        /**
         * Starts the admins log screen for the given chat and community.
         */
        fun start(
            activity: BaseActivity,
            chatID: ChatID,
            communityId: String,
            channelId: String?
        ) {
            val intent = Intent(activity,AdminsLogsListActivity::class.java).apply {
                // The ChatID object goes in as a Serializable extra, which is why onCreate reads
                // it back with getSerializableExtra.
                putExtra(ARG_CHAT_ID, chatID)
                putExtra(ARG_COMMUNITY_ID, communityId)
                putExtra(ARG_CHANNEL_ID, channelId)
            }
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On re-creation the fragment manager restores the existing fragment, so adding another
        // here would duplicate it.
        if (savedInstanceState == null) {
            // This cast throws if the activity was started without a chat id.
            val chatId = intent.getSerializableExtra(ARG_CHAT_ID) as ChatID
            val communityId = intent.getStringExtra(ARG_COMMUNITY_ID)!!
            val channelId = intent.getStringExtra(ARG_CHANNEL_ID)

            val fragment = AdminActivityLogFragment()
            val bundle = Bundle()
            // Only the raw long is passed on; the fragment rebuilds the ChatID with getLong.
            bundle.putLong(ARG_CHAT_ID, chatId.value)
            bundle.putString(ARG_COMMUNITY_ID, communityId)
            bundle.putString(ARG_CHANNEL_ID, channelId)
            fragment.arguments = bundle

            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.container, fragment, null)
            transaction.commit()
        }
    }
}
