/*
 * Shows a chat's media attachments as a horizontal strip, inside a fragment that is added to a
 * container view under a fixed tag. In onViewCreated the fragment starts loading through the view
 * model, then sets up the RecyclerView with the nested adapter. That adapter's AsyncListDiffer
 * receives each list emitted by the flow from onReceiveGroupId. Item clicks return to the view
 * model through the click listener methods, and the view model's LiveData set the title,
 * snackbars, empty text and the image viewer launch.
 */
package se.elvivel.android.ui.attachmenthistory.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.snackbar.Snackbar
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.dpToPx
import se.mitarix.utils.livedata.EventObserver
import se.elvivel.android.R
import se.elvivel.android.databinding.MediaCarouselMenuFragmentBinding
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.Message
import se.elvivel.android.imagesviewer.ImagesViewerActivity
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.attachmenthistory.AttachmentHistoryAdapter
import se.elvivel.android.ui.chatview.MessageClickHandlerViewModel
import se.elvivel.android.ui.common.BaseFragment
import se.elvivel.android.util.DividerItemDecoration

/**
 * Written by show and read back in onViewCreated, so both sides must use this same key.
 */
private const val CHAT_ID_KEY = "chat_id"
/**
 * Used both to look up an existing instance and to add the new one, which keeps at most one
 * carousel per FragmentManager.
 */
private const val HISTORY_TAG = "history_tag"
/**
 * Given in dp and converted to pixels with the current context before it reaches
 * DividerItemDecoration.
 */
private const val ATTACHMENT_MARGIN_HORIZONTAL = 3

class MediaCarouselMenuFragment : BaseFragment(R.layout.media_carousel_menu_fragment),
    AttachmentHistoryAdapter.AttachmentHistoryClickListener {

    private val viewModel by viewModel<MediaCarouselMenuViewModel>()
    /**
     * Assigned in onViewCreated before any observer is registered, because the list observer calls
     * its differ.
     */
    lateinit var mediaCarouselAdapter: MediaCarouselAdapter
    val viewBinding by viewBinding(MediaCarouselMenuFragmentBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The non-null assertion throws if arguments are missing, and getLong yields 0 when the
        // key is absent, so the fragment should be created through show.
        val groupId = arguments?.getLong(CHAT_ID_KEY)!!
        // Loading is only started on the first creation, not after a state restore
        viewModel.onViewCreated(savedInstanceState == null, groupId)

        mediaCarouselAdapter = MediaCarouselAdapter(this)

        viewBinding.rvMessages.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)

        viewBinding.rvMessages.adapter = mediaCarouselAdapter
        viewBinding.rvMessages.addItemDecoration(
            DividerItemDecoration(ATTACHMENT_MARGIN_HORIZONTAL.dpToPx(requireContext()))
        )

        // A tap anywhere on the root view switches the view model's display mode.
        viewBinding.root.setOnClickListener { viewModel.toggleViewMode() }

        viewModel.apply {
            // Observing through viewLifecycleOwner stops list delivery when the view is destroyed,
            // although the fragment may stay alive.
            onReceiveGroupId(arguments?.getLong(CHAT_ID_KEY)!!)
                .asLiveData(viewModelScope.coroutineContext)
                .observe(viewLifecycleOwner) {
                    // AsyncListDiffer computes the diff off the main thread and then dispatches
                    // the minimal insert, remove and change notifications to this adapter.
                    mediaCarouselAdapter.differ.submitList(it)
                }

            title.observe(viewLifecycleOwner) {
                viewBinding.tvTitle.text = it
            }

            snackbarTextResId.observe(viewLifecycleOwner) {
                Snackbar.make(viewBinding.root, it, Snackbar.LENGTH_SHORT).show()
            }

            emptyTextVisible.observe(viewLifecycleOwner) {
                viewBinding.tvEmpty.isVisible = it
            }

            // The clicked row carries the full message list and the clicked message, so the viewer
            // can open at that item with its neighbours.
            viewImage.observe(viewLifecycleOwner, EventObserver<MessageClickHandlerViewModel.ClickedGroupedMediaRow> {
                ImagesViewerActivity.startWithoutDoodle(
                    requireActivity(),
                    it.listMessages,
                    it.clickedMessage
                )
            })
        }
    }

    override fun onSeekBarProgressChanged(
        message: Message,
        seekBar: SeekBar,
        progress: Int,
        fromUser: Boolean
    ) {
    }

    override fun onAttachmentClicked(message: Message) {
        viewModel.clickMediaGrid(message)
    }

    /**
     * A long press behaves exactly like a tap here.
     */
    override fun onAttachmentLongClicked(message: Message) {
        viewModel.clickMediaGrid(message)
    }

    /**
     * Reuses the square media holder from AttachmentHistoryAdapter, so binding and click
     * forwarding come from that holder.
     */
    class MediaCarouselAdapter(
        private val attachmentHistoryClickListener: AttachmentHistoryAdapter.AttachmentHistoryClickListener
    ) : RecyclerView.Adapter<AttachmentHistoryAdapter.MediaHolderSquare>() {

        val differ = AsyncListDiffer(this, DIFF_CALLBACK)

        override fun getItemCount(): Int {
            return differ.currentList.size
        }

        /**
         * Uses the same message id that DIFF_CALLBACK treats as item identity.
         */
        override fun getItemId(position: Int): Long {
            return differ.currentList[position].message.messageIds.id
        }

        override fun onBindViewHolder(holder: AttachmentHistoryAdapter.MediaHolderSquare, position: Int) {
            holder.bind(
                differ.currentList[position],
            )
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): AttachmentHistoryAdapter.MediaHolderSquare {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.repeatable_picture_item_layout, parent, false)
            return AttachmentHistoryAdapter.MediaHolderSquare(
                view,
                attachmentHistoryClickListener,
            )
        }

        companion object {
            val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Repository.MessageAndChatData>() {
                override fun areItemsTheSame(
                    oldMessage: Repository.MessageAndChatData,
                    newMessage: Repository.MessageAndChatData
                ): Boolean {
                    // Identity is the message id alone, so an edited message is treated as the
                    // same row and rebound in place instead of removed and re-inserted.
                    return oldMessage.message.messageIds.id == newMessage.message.messageIds.id
                }

                override fun areContentsTheSame(
                    oldMessage: Repository.MessageAndChatData,
                    newMessage: Repository.MessageAndChatData
                ): Boolean {
                    // Only the message parts are compared, so a change that affects only the chat
                    // data in MessageAndChatData does not rebind the row.
                    return oldMessage.message == newMessage.message
                }
            }
        }
    }

    companion object {
        fun show(manager: FragmentManager, groupId: ChatID) {
            // A second call while a carousel is already registered under the tag returns without
            // doing anything.
            if (manager.findFragmentByTag(HISTORY_TAG) != null) return
            val fragment = MediaCarouselMenuFragment()
            val args = Bundle()
            args.putLong(CHAT_ID_KEY, groupId.value)
            fragment.arguments = args
            val transaction: androidx.fragment.app.FragmentTransaction = manager.beginTransaction()
            transaction.add(
                R.id.media_carousel_menu_fragment_container_view,
                fragment,
                HISTORY_TAG
            )
            // commit schedules the transaction rather than running it at once, so the fragment is
            // attached on a later pass of the main thread.
            transaction.commit()
        }
    }
}
