/*
 * Shows a group's join link screen. The activity reads the group ID from its launch intent and
 * passes it to GroupEasyJoinLinkViewModel through init, then only reacts to the view model's
 * LiveData. Persistent values drive the visibility of the link actions, request button and
 * progress bar, plus the avatar and link text, while one-shot events drive the toasts, sharing and
 * copying. The three buttons get GroupEasyJoinLinkClickListener instances that carry this activity
 * and an event kind. The companion intent builder writes the same "group_id" extra that onCreate
 * reads.
 */
package se.elvivel.android.ui.chatsettings.easyjoin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityEasyjoinBinding
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.chat.ChatTypes
import se.elvivel.android.domain.chat.getChatIconRes
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.common.image.SupertextImageRequest
import se.elvivel.android.util.extensions.copyToClipboard
import se.elvivel.android.util.extensions.isNotNullOrBlank

class GroupEasyJoinLinkActivity : BaseActivity(R.layout.activity_easyjoin) {

    val viewModel: GroupEasyJoinLinkViewModel by viewModel()

    private val viewBinding by viewBinding(ActivityEasyjoinBinding::bind)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra falls back to 0, and the !! throws if fromValue returns null for the
        // value it gets; intent() below always sets this extra.
        val chatID = ChatID.fromValue(intent.getLongExtra("group_id", 0))!!

        setSupportActionBar(viewBinding.toolbar.toolbarView)
        supportActionBar?.apply {
            setTitle(R.string.easyjoin_create_link_title)

            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(true)
            setDisplayShowCustomEnabled(true)
            // The close icon replaces the back arrow, and tapping it arrives in
            // onOptionsItemSelected as android.R.id.home.
            setHomeAsUpIndicator(R.drawable.ic_close)
        }

        // Share, copy and request reuse one listener class and differ only by the Event value
        // passed with this activity.
        viewBinding.button.setOnClickListener(GroupEasyJoinLinkClickListener(this, GroupEasyJoinLinkClickListener.Event.SHARE))
        viewBinding.button2.setOnClickListener(GroupEasyJoinLinkClickListener(this, GroupEasyJoinLinkClickListener.Event.COPY))
        viewBinding.btnRequestLink.setOnClickListener(GroupEasyJoinLinkClickListener(this, GroupEasyJoinLinkClickListener.Event.REQUEST))

        // Observed only to keep the chat flow collected while the activity is alive
        viewModel.init(chatID).observe(this) {}

        // A load error closes the screen right after its toast, whereas a request error below only
        // shows the toast and leaves the screen open.
        viewModel.errorMessage.observe(this, EventObserver {
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
            finish()
        })

        viewModel.requestError.observe(this, EventObserver {
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
        })

        viewModel.linkActionsVisible.observe(this, EventObserver {
            viewBinding.containerLinkActions.setVisibleOrGone(it)
        })

        viewModel.requestLinkButtonVisible.observe(this) {
            viewBinding.btnRequestLink.setVisibleOrGone(it)
        }

        viewModel.isRequesting.observe(this) {
            viewBinding.loadingProgressBar.setVisibleOrGone(it)
        }

        viewModel.avatarUrl.observe(this) {
            // Null or blank URLs skip the image request and show the generic group chat icon
            // instead.
            if (it.isNotNullOrBlank()) {
                SupertextImageRequest.fromContext(this, it!!).apply {
                    options.centerCrop = true
                    options.circleCrop = true
                    options.placeholderResId = 1

                }.loadIntoView(viewBinding.avatar.avatarView)
            } else {
                viewBinding.avatar.setImageResource(getChatIconRes(ChatTypes.GROUP))
            }
        }

        // The link is shown as the label of the request button itself.
        viewModel.link.observe(this) { viewBinding.btnRequestLink.text = it }

        viewModel.isLinkEmpty.observe(this) { viewBinding.btnRequestLink.isClickable = it }

        viewModel.shareLinkEvent.observe(this, EventObserver {
            val shareIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, getString(R.string.join_us))
                putExtra(Intent.EXTRA_TEXT, it)
            }
            // The link text also serves as the chooser title, next to the join_us subject set
            // above.
            startActivity(Intent.createChooser(shareIntent, it))
        })

        viewModel.copyLinkEvent.observe(this, EventObserver {
            // Copying goes through the copyToClipboard extension on the value carried by the
            // event.
            it.copyToClipboard(this)
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * Builds the launch intent, storing the group ID under the "group_id" key that onCreate
         * reads back with getLongExtra.
         */
        fun intent(context: Context, groupId: Long): Intent =
            Intent(context, GroupEasyJoinLinkActivity::class.java).putExtra("group_id", groupId)
    }
}
