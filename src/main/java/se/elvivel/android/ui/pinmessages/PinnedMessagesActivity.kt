/*
 * Hosts the pinned messages screen. createIntent packs the chat, onCreate unpacks it into a
 * PinnedMessagesFragment, and a returned result naming a chat switches to that chat.
 */
package se.elvivel.android.ui.pinmessages

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.commit
import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.ui.chatview.ChatViewActivity
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.common.userprofile.UserProfileActivity

class PinnedMessagesActivity : BaseActivity(R.layout.layout_single_fragment) {

    companion object {
        /**
         * The chat travels as a Serializable extra under the key that onCreate reads back.
         */
        fun createIntent(context: BaseActivity, chat: Chat): Intent {
            return Intent(context, PinnedMessagesActivity::class.java).apply {
                putExtra("chat", chat)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            val fragment = PinnedMessagesFragment.newInstance(intent.extras!!.getSerializable("chat") as Chat)
            supportFragmentManager.commit {
                add(R.id.fragment_container, fragment)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        UserProfileActivity.getChatIdFromIntent(data)?.let {
            // This screen is closed before the chat opens, so going back does not return to it.
            finish()
            ChatViewActivity.startWithOptions(this, it)
        }

    }
}
