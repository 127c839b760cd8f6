package se.elvivel.android.ui.attachmenthistory

import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentMediaAttachmentBinding
import se.elvivel.android.domain.attachments.AttachmentType
import se.elvivel.android.domain.message.ListMessages
import se.elvivel.android.domain.message.Message
import se.elvivel.android.imagesviewer.ImagesViewerActivity
import se.elvivel.android.ui.common.BaseFragment

/**
 * One tab of the attachment history: the chat's attachments of the tab's kind, paged. The media
 * tab shows a grid of squares, the others a list.
 */
class MediaAttachmentFragment : BaseFragment(R.layout.fragment_media_attachment),
    AttachmentHistoryAdapter.AttachmentHistoryClickListener {

    val viewBinding by viewBinding(FragmentMediaAttachmentBinding::bind)
    private val viewModel: MediaAttachmentViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val chatId = requireArguments().getLong("chat_id")
        val tab = AttachmentHistoryTab.fromCode(requireArguments().getInt("attachment_history_tab_id"))

        val isGrid = tab == AttachmentHistoryTab.MEDIA
        val adapter = AttachmentHistoryAdapter(this, !isGrid)
        viewBinding.recyclerView.layoutManager =
            if (isGrid) GridLayoutManager(requireContext(), 3) else LinearLayoutManager(requireContext())
        viewBinding.recyclerView.adapter = adapter

        adapter.addLoadStateListener {
            viewModel.onLoadState(it.refresh is LoadState.Loading, adapter.itemCount == 0)
        }
        viewModel.isLoading.observe(viewLifecycleOwner, MediaAttachmentObserver(this, 0))
        viewModel.emptyMessage.observe(viewLifecycleOwner, MediaAttachmentObserver(this, 1))

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getHistory(chatId, tab).collectLatest { adapter.submitData(it) }
        }
    }

    override fun onAttachmentClicked(message: Message) {
        val type = message.attachment?.type
        if (type == AttachmentType.IMAGE || type == AttachmentType.GIF || type == AttachmentType.VIDEO) {
            ImagesViewerActivity.startWithoutDoodle(requireActivity(), ListMessages.fromList(listOf(message)), message)
        }
    }

    override fun onSeekBarProgressChanged(message: Message, seekBar: SeekBar, progress: Int, fromUser: Boolean) {
    }

    override fun onAttachmentLongClicked(message: Message) {
    }
}
