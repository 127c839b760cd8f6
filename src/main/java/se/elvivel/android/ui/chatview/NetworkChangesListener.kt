/*
 * Keeps the chat screen's connection flag, send button and status line in step with the
 * connectivity watcher's network state flow, suspending for as long as that flow is collected.
 */
package se.elvivel.android.ui.chatview

import kotlinx.coroutines.flow.collectLatest
import se.elvivel.android.R
import se.elvivel.android.communication.connectivity.base.ConnectivityProvider

internal suspend fun observeNetworkChanges(viewModel: ChatViewModel) {
    val networkState = viewModel.connectivityWatcher.networkStateFlow
    // collectLatest cancels handling of a state still in progress when a newer state arrives.
    networkState.collectLatest { watcher ->
        viewModel.isNetworkConnected = watcher is ConnectivityProvider.NetworkState.ConnectedState
        viewModel.refreshSendButtonSMSTag()

        // Channel views always show the status line with the member count, a missing channel
        // counting as 0; other views show it only while offline, with empty text.
        val statusLineMessage =
            if (viewModel.chatViewType is ChatViewModel.ChatViewType.ChannelView) {
                viewModel.setStatusLineVisible(true)
                val cnt = viewModel.channelJoin?.channel?.membersCount ?: 0
                viewModel.resourceProvider.context.resources.getQuantityString(
                    R.plurals.member_count,
                    cnt,
                    cnt
                )
            } else {
                viewModel.setStatusLineVisible(!viewModel.isNetworkConnected)
                ""
            }

        // While disconnected, the connecting text replaces whatever the view type chose.
        if (viewModel.isNetworkConnected) {
            viewModel.statusLineText.value = statusLineMessage
        } else {
            viewModel.statusLineText.value =
                viewModel.resourceProvider.getString(R.string.chatview_chat_status_connecting)
        }

        if (viewModel.isNetworkConnected) {
            viewModel.updateSendButton(false)
        }
    }
}
