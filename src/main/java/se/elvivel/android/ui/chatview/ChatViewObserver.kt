/*
 * Routes chat-screen LiveData updates into ChatViewActivity's views through one Observer class.
 * Its kind field picks the branch and the type each value is cast to. The branches cover the
 * message input and its warning, the header warning, the attachment dialog's buttons and sticker
 * packs, the message list, the typed-message preview, the action-bar subtitle and the verified
 * badge. Every branch reaches straight into state held by the activity: its view binding,
 * messagesAdapter and addAttachmentOverlayDialog. A value whose type does not match the kind
 * throws ClassCastException at the cast.
 */
package se.elvivel.android.ui.chatview

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import android.net.Uri
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.domain.ChatPersistentLocalData
import se.elvivel.android.domain.Sticker
import se.elvivel.android.domain.StickerPack
import se.elvivel.android.domain.attachments.AttachmentType
import se.elvivel.android.domain.attachments.AudioAttachment
import se.elvivel.android.domain.attachments.DocumentAttachment
import se.elvivel.android.domain.attachments.StickerAttachment
import se.elvivel.android.repository.Repository
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.librarycurrentuser.hasText

/**
 * Each instance is bound to one kind, so it must observe a source of the matching type. Kinds 0 to
 * 12 have their own branch, and any other kind falls to the last branch, which expects a Boolean.
 */
class ChatViewObserver(
    val activity: ChatViewActivity,
    val kind: Int,
) : Observer<Any?> {

    /**
     * The suppression covers the unchecked List<StickerPack> cast in kind 8; every other cast is
     * checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                // Kind 0: when show is true the input is unlocked and focused and the warning is
                // hidden; otherwise the input is disabled and hidden and the warning takes its
                // place.
                val d = value as ChatViewModel.MessageInputVisibilityData
                if (d.show) {
                    activity.viewBinding.inputMessage.apply {
                        // isLocked is assigned before the attach and gallery buttons read
                        // isInputLocked() below.
                        isLocked = !d.mediaMessagesEnabled
                        viewBinding.attachButton.isGone = isInputLocked()
                        viewBinding.galleryButton.isGone = isInputLocked()
                        updateCharacterCount(viewBinding.newMessage.length())
                        updateSendButton()
                    }
                    activity.viewBinding.inputMessage.apply {
                        isMediaBlocked = d.isStickersDisabled
                        viewBinding.toggleStickerButton.isGone = isMediaLocked()
                        // The separator is shown exactly when the sticker toggle is gone, so the
                        // two always have opposite visibility.
                        viewBinding.toggleStickerSeparator.isVisible = isMediaLocked()
                    }
                    activity.viewBinding.inputMessage.setInputEnabled(true)
                    activity.viewBinding.inputMessage.viewBinding.newMessage.apply {
                        isCursorVisible = true
                        requestFocus()
                    }
                    activity.viewBinding.messageWarning.isGone = true
                    activity.viewBinding.inputMessage.isVisible = true
                    activity.viewBinding.inputMessage.isVisible = true
                } else {
                    val clickListener = ChatViewClickListener(d, 2)

                    activity.viewBinding.inputMessage.setInputEnabled(false)
                    val title = d.title
                    val description = d.message
                    val actionText = d.actionText

                    // The warning shows if at least one of title, description or action text is
                    // non-null. If all three are null, both the warning and the input (hidden
                    // below) are gone.
                    activity.viewBinding.messageWarning.isVisible = (title != null || description != null || actionText != null)

                    activity.viewBinding.messageWarning.apply {
                        setWarningTitle(title)
                        // Only the title and the action have visibility toggles; the description
                        // is set as given, even when null.
                        setVisibilityWarningTitle(title != null)
                        setWarningDescription(description)

                        setVisibilityWarningAction(actionText != null)
                        setWarningActionIcon(d.actionIcon)
                        setWarningActionText(actionText)
                    }
                    activity.viewBinding.inputMessage.isGone = true
                    activity.viewBinding.messageWarning.setOnClickListener(clickListener)
                }
            }
            1 -> {
                // Kind 1: isNotNullOrBlank treats a null, empty or whitespace-only message as no
                // content, which hides both the bar and its text.
                val d = value as ChatViewModel.HeaderWarningData
                val hasContent = d.message.isNotNullOrBlank()
                activity.viewBinding.warning.root.setVisibleOrGone(hasContent)
                activity.viewBinding.warning.stickyWarning.setVisibleOrGone(hasContent)
                activity.viewBinding.warning.closeIcon.setVisibleOrGone(d.actionOnCancel != null)

                activity.viewBinding.warning.closeIcon.apply {
                    val cancelAction = d.actionOnCancel
                    // The cancel listener is set even when actionOnCancel is null, but the icon is
                    // then gone and cannot be tapped.
                    val cancelWarningClickListener = DialogButtonClickListener(1, activity, cancelAction)
                    setOnClickListener(cancelWarningClickListener)
                }

                // Text and the root click listener are set only when there is content. With no
                // content, the root keeps whatever listener it had before.
                if (hasContent) {
                    activity.viewBinding.warning.stickyWarning.text = d.message
                    activity.viewBinding.warning.root.setOnClickListener(ChatViewClickListener(d.actionOnClick, 1))
                }
            }

            2 -> {
                // Kind 2: builds the attachment dialog's buttons in a fixed order, adding each one
                // only when its flag is set. The integer given to each
                // AddAttachmentActionClickListener selects its action.
                val d = value as AttachmentButtonsConfig
                val dialog = activity.addAttachmentOverlayDialog
                val list = mutableListOf<AttachmentsButtonsAdapter.AttachmentButton>()

                if (d.cameraEnabled) {
                    list.add(
                        AttachmentsButtonsAdapter.AttachmentButton(
                            R.drawable.ic_camera_black_24dp,
                            ContextCompat.getColor(dialog.context, R.color.colorAttachmentButtonCamera),
                            R.string.chat_view_open_camera,
                            AddAttachmentActionClickListener(dialog, 2)
                        )
                    )
                }
                if (d.gallerySelectEnabled) {
                    list.add(
                        AttachmentsButtonsAdapter.AttachmentButton(
                            R.drawable.ic_clip_picture,
                            ContextCompat.getColor(dialog.context, R.color.colorAttachmentButtonImage),
                            R.string.chat_view_select_image,
                            AddAttachmentActionClickListener(dialog, 9)
                        )
                    )
                }
                if (d.audioEnabled) {
                    list.add(
                        AttachmentsButtonsAdapter.AttachmentButton(
                            R.drawable.ic_audio_mic,
                            ContextCompat.getColor(dialog.context, R.color.colorAttachmentButtonAudio),
                            R.string.chat_view_record_audio,
                            AddAttachmentActionClickListener(dialog, 10)
                        )
                    )
                }
                if (d.filesEnabled) {
                    list.add(
                        AttachmentsButtonsAdapter.AttachmentButton(
                            R.drawable.ic_clip_document,
                            ContextCompat.getColor(dialog.context, R.color.colorAttachmentButtonFile),
                            R.string.chat_view_select_file,
                            AddAttachmentActionClickListener(dialog, 11)
                        )
                    )
                }
                if (d.doodleEnabled) {
                    list.add(
                        AttachmentsButtonsAdapter.AttachmentButton(
                            R.drawable.ic_doodle_24dp,
                            ContextCompat.getColor(dialog.context, R.color.colorAttachmentButtonDoodle),
                            R.string.chat_view_open_doodle,
                            AddAttachmentActionClickListener(dialog, 12)
                        )
                    )
                }
                if (d.stickersEnabled) {
                    list.add(
                        AttachmentsButtonsAdapter.AttachmentButton(
                            R.drawable.ic_sticker_24dp,
                            ContextCompat.getColor(dialog.context, R.color.colorAttachmentButtonSticker),
                            R.string.chat_view_select_sticker,
                            AddAttachmentActionClickListener(dialog, 13),
                        )
                    )
                }
                if (d.yoEnabled) {
                    list.add(
                        AttachmentsButtonsAdapter.AttachmentButton(
                            R.drawable.ic_yo,
                            ContextCompat.getColor(dialog.context, R.color.colorAttachmentButtonYo),
                            R.string.chat_view_send_yo,
                            AddAttachmentActionClickListener(dialog, 14),
                        )
                    )
                }
                if (d.morseEnabled) {
                    list.add(
                        AttachmentsButtonsAdapter.AttachmentButton(
                            R.drawable.ic_morse,
                            ContextCompat.getColor(dialog.context, R.color.colorAttachmentButtonMorse),
                            R.string.chat_view_send_morse,
                            AddAttachmentActionClickListener(dialog, 15)
                        )
                    )
                    // These morse input listeners are wired only when morse is enabled. When it is
                    // disabled, this block does not touch them.
                    dialog.viewBinding.inputMorseLayout.apply {
                        // Keys 0 to 3 are dot, dash, letter gap and word gap (MorseMessage.getString).
                        this.morsePlay.setOnClickListener(AddAttachmentActionClickListener(dialog, 4))
                        this.morseDot.setOnClickListener(AddAttachmentActionClickListener(dialog, 16))
                        this.morseDash.setOnClickListener(AddAttachmentActionClickListener(dialog, 17))
                        this.morseSpace.setOnClickListener(AddAttachmentActionClickListener(dialog, 3))
                        this.morseClear.setOnClickListener(AddAttachmentActionClickListener(dialog, 5))
                        this.morseSendButton.setOnClickListener(AddAttachmentActionClickListener(dialog, 6))
                    }
                }
                if (d.locationEnabled) {
                    list.add(
                        AttachmentsButtonsAdapter.AttachmentButton(
                            R.drawable.ic_clip_location,
                            ContextCompat.getColor(dialog.context, R.color.colorAttachmentButtonLocation),
                            R.string.chat_view_send_location,
                            AddAttachmentActionClickListener(dialog, 7)
                        )
                    )
                }

                if (d.mvpPollEnabled) {
                    list.add(
                        AttachmentsButtonsAdapter.AttachmentButton(
                            R.drawable.ic_poll,
                            ContextCompat.getColor(dialog.context, R.color.colorAttachmentButtonMVPPoll),
                            R.string.channel_poll,
                            AddAttachmentActionClickListener(dialog, 8),
                        )
                    )
                }

                dialog.attachmentsAdapter.apply {
                    // The list is replaced whole and the adapter is told everything changed, since
                    // there is no diffing here.
                    items = list
                    (dialog.viewBinding.attachmentsSelector.layoutManager as? GridLayoutManager)?.spanCount = 3
                    notifyDataSetChanged()
                }
            }

            3 -> {
                // Kind 3: applies SMS mode, then re-reads the lock states to set button
                // visibility.
                val d = value as ChatViewModel.SendButtonStatusData
                activity.viewBinding.inputMessage.apply {
                    isSmsMode = d.showSmsTag

                    viewBinding.attachButton.isVisible = !isInputLocked()
                    viewBinding.galleryButton.isVisible = !isInputLocked()

                    viewBinding.toggleStickerButton.isGone = isMediaLocked()
                    viewBinding.toggleStickerSeparator.isVisible = isMediaLocked()
                }
                // SMS mode uses its own hint string; otherwise the input view's own editTextHint
                // is restored, so leaving SMS mode undoes the change.
                val hint =
                    if (d.showSmsTag) activity.viewBinding.inputMessage.context.getString(R.string.chat_view_text_hint_sms_mode)
                    else activity.viewBinding.inputMessage.editTextHint
                activity.viewBinding.inputMessage.viewBinding.newMessage.hint = hint

                activity.viewBinding.inputMessage.run {
                    // The character count and send button are refreshed last, after isSmsMode has
                    // changed.
                    updateCharacterCount(viewBinding.newMessage.length())
                    updateSendButton()
                }
            }

            4 -> {
                val event = value as Event<*>
                // Only a non-null content shows the dialog; a null content returns without showing
                // anything.
                if (event.getContentIfNotHandled() == null) return
                val alertDialogListener =
                    LeavePngChatDialogListener(activity)

                AlertDialog.Builder(activity)
                    .setMessage(R.string.channel_delete_png_reply_guide)
                    .setPositiveButton(
                        android.R.string.ok,
                        alertDialogListener
                    )
                    .setNegativeButton(
                        android.R.string.cancel,
                        alertDialogListener
                    )
                    .show()
            }

            5 -> {

                // Kind 5: redraws the whole list only when the stored read value has reached the
                // chat's lastMessageId.
                val lastReadTimestamp =
                    value as ChatPersistentLocalData?

                val adapter = activity.messagesAdapter

                when {
                    // Each early branch does nothing: no stored data, no chat, a zero read value
                    // or a zero lastMessageId. Reaching else means both objects are non-null.
                    lastReadTimestamp == null -> { }
                    // no chat loaded
                    adapter.chat == null -> { }
                    // chat has not been read yet
                    lastReadTimestamp?.lastReadTimestamp == 0L -> { }
                    adapter.chat?.lastMessageId == 0L -> { } // chat has no messages
                    else -> {
                        // For example, a value of 120 against lastMessageId 118 redraws the list,
                        // while 100 against 118 leaves it as is.
                        if (lastReadTimestamp!!.lastReadTimestamp >= adapter.chat!!.lastMessageId) {
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }

            6 -> {
                // Kind 6: chat and member data go onto the adapter before buildRows runs and the
                // rows go to the differ.
                val data = value as Repository.ChatViewData
                val adapter = activity.messagesAdapter

                val updateRunnable = ChatViewUpdateRunnable(activity, 1)

                adapter.chat = data.chat
                adapter.channelMember = data.channelData

                val messages = adapter.buildRows(data)
                // submitList diffs against the current rows off the main thread, and the runnable
                // runs once the new list is committed.
                adapter.differ.submitList(messages, updateRunnable)
            }


            7 -> {
                // Kind 7: only stores the status on the separator controller; no redraw is
                // requested here. A controller of any other type throws at the cast.
                val data = value as ChatViewModel.LastReadMessageStatus
                val adapter = activity.messagesAdapter
                (adapter.separatorController.value as NewMessagesSeparatorController).lastReadStatus = data
            }

            8 -> {
                val data = value as List<StickerPack>

                val addAttachmentDialog = activity.addAttachmentOverlayDialog
                // shows the sticker store button and sets its click handler
                addAttachmentDialog.enableStickerStoreVisibility()
                activity.addAttachmentOverlayDialog.attachments.apply {
                    // The existing list is cleared and refilled in place, so anything holding that
                    // same list sees the new packs. An empty value leaves it empty.
                    clear()
                    addAll(data)
                }
            }
            9 -> {
                // Kind 9: stores the chosen pack on the attachment dialog.
                val data = value as StickerPack
                activity.addAttachmentOverlayDialog.selectedStickerPack = data
            }

            10 -> {
                // Kind 10: mirrors the message preview in the input area, first calling onSend on
                // the attachment dialog.
                val data = value as ChatViewModel.MessagePreview
                activity.addAttachmentOverlayDialog.onSend()
                // without attachment or text, reset the typed message
                if (data.attachment == null && data.textData?.text?.hasText() != true) {
                    activity.viewBinding.inputMessageAttachmentPreview.resetPreviews()
                    activity.viewBinding.inputMessage.run {
                        if (viewBinding.newMessage.text != null) {
                            viewBinding.newMessage.text?.clear()
                        }
                        forceEnableSend = false
                    }
                }

                activity.viewBinding.inputMessage.run {
                    // Uses the same empty test as above: true only with no attachment and no text.
                    isEmptyTypedMessageMode = data.attachment == null && data.textData?.text?.hasText() != true
                }

                // if we have attachment we should show it in UI
                data.attachment?.let { attachment ->
                    activity.viewBinding.inputMessageAttachmentPreview.run {
                        // Old previews are cleared before the one matching the attachment type is
                        // set.
                        resetPreviews()
                        when (attachment.type) {
                            AttachmentType.IMAGE -> {
                                // localSourceMediaFile!! throws if an image, doodle, GIF or video
                                // attachment has no local source file.
                                setImageAttachmentPreview(Uri.parse(attachment.requiredFile.localSourceMediaFile!!))
                            }
                            AttachmentType.DOODLE -> {
                                // Doodles share the image preview.
                                setImageAttachmentPreview(Uri.parse(attachment.requiredFile.localSourceMediaFile!!))
                            }
                            AttachmentType.GIF -> {
                                setGifAttachmentPreview(Uri.parse(attachment.requiredFile.localSourceMediaFile!!))
                            }
                            AttachmentType.VIDEO -> {
                                setVideoAttachmentPreview(Uri.parse(attachment.requiredFile.localSourceMediaFile!!))
                            }
                            AttachmentType.STICKER -> {
                                setStickerAttachmentPreview(
                                    (attachment as StickerAttachment).run {
                                        // Builds a Sticker from the attachment's id, thumbnail and
                                        // image URLs, just for showing the preview.
                                        Sticker(Sticker.StickerBuilder().apply {
                                            id = messageId
                                            thumbnailUrl = getThumbnail().imageUrl
                                            imageUrl = image.imageUrl
                                        })
                                    }
                                )
                                // Only a sticker attachment forces send on, even without typed
                                // text.
                                activity.viewBinding.inputMessage.forceEnableSend = true
                            }
                            AttachmentType.AUDIO -> {
                                setAudioAttachmentPreview((attachment as AudioAttachment))
                            }
                            AttachmentType.FILE -> {
                                setFileAttachmentPreview((attachment as DocumentAttachment))
                            }
                            else -> {
                            }
                        }
                    }
                }

                // if we have previously set replyTo than remove it
                if (data.replyTo == null) {
                    activity.viewBinding.inputMessage.run {
                        // actionsListener may be null, in which case no callback fires, but the
                        // SMS tag is still hidden.
                        actionsListener?.onReplyCleared()
                        viewBinding.smsTag.isGone = true
                    }
                }
            }

            11 -> {
                // Kind 11: a null string clears the subtitle text.
                val data = value as String?
                activity.viewActionbarSubtitle.text = data
            }

            12 -> {
                // Kind 12: only toggles the subtitle's visibility; its text comes from kind 11.
                val data = value as Boolean
                activity.viewActionbarSubtitle.setVisibleOrGone(data)
            }

            else -> {
                // Any kind not listed above lands here and expects a Boolean for the verified
                // badge.
                val data = value as Boolean
                activity.viewActionbarVerifiedBadge.setVisibleOrGone(data)
            }
        }
    }
}
