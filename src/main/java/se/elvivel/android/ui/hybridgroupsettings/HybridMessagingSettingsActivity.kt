/*
 * Shows a screen that lists chats in two sections, SMS-capable and internet-only, each under its
 * own header. The toolbar uses a close icon that finishes the activity. Three view-model streams
 * drive the screen: chat headers with a country rebuild the list, a state value becomes the
 * toolbar subtitle, and an optional count controls a warning.
 */
package se.elvivel.android.ui.hybridgroupsettings

import android.os.Bundle
import androidx.core.view.isGone
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityHybridMessagingSettingsBinding
import se.elvivel.android.ui.chatsettings.groupsettings.GroupSettingsActivity
import se.elvivel.android.ui.common.BaseActivity

class HybridMessagingSettingsActivity : BaseActivity(R.layout.activity_hybrid_messaging_settings) {
    companion object {
    }

    val viewBinding: ActivityHybridMessagingSettingsBinding by viewBinding(ActivityHybridMessagingSettingsBinding::bind)

    val viewModel by viewModel<HybridMessagingSettingsModel>()

    /**
     * Assigned in onCreate before any observer is registered, because the list observer reads its
     * current user and differ.
     */
    lateinit var hybridChatsAdapter: HybridChatsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(viewBinding.toolbar.toolbarView)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(true)
            setHomeButtonEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close)
        }
        viewBinding.toolbar.setNavigationOnClickListener {
            finish()
        }

        // Tapping a chat item opens group settings for that chat's id.
        hybridChatsAdapter = HybridChatsAdapter { chat ->
            GroupSettingsActivity.start(this, chat.chatHeader.chatId)
        }
        viewBinding.messagesList.run {
            layoutManager = LinearLayoutManager(context)
            adapter = hybridChatsAdapter
        }

        // SMS-capable chats first, then internet-only chats, each group under its own header
        viewModel.chatHeadersCountry.observe(this) {
            // The check uses the adapter's current user value at the moment the list arrives.
            // toList turns the partition pair into two lists, matching chats first. Each item's
            // key is its chat id as a string.
            hybridChatsAdapter.differ.submitList(
                it.chatHeaders.partition { chat -> chat.canReceiveSms(hybridChatsAdapter.currentUser.value) }
                    .toList().map { list ->
                        list.map { header ->
                            HybridChatItem.ChatItem(
                                header.chatId.value.toString(),
                                header,
                                it.country
                            )
                        }
                    }.flatMapIndexed { index, items ->
                        when (index) {
                            // A section with no chats gets no header. For example, two SMS chats
                            // and no internet chats give three rows: the SMS header and the two
                            // chats.
                            0 -> if (items.isNotEmpty()) listOf(
                                HybridChatItem.HeaderSms("header_sms"),
                                *items.toTypedArray()
                            ) else listOf()

                            else -> if (items.isNotEmpty()) listOf(
                                HybridChatItem.HeaderInternet("header_internet"),
                                *items.toTypedArray()
                            ) else listOf()
                        }
                    }
            )
        }
        viewModel.chatHeadersState.observe(this) {
            viewBinding.toolbar.setSubtitle(it)
        }

        // A null count hides the warning and leaves the empty text as it was.
        viewModel.matchingCount.observe(this) { count ->
            viewBinding.warning.isGone = count == null
            count?.let {
                viewBinding.emptyText.text = getString(R.string.hybrid_messaging_settings_empty, it)
            }
        }
    }
}
