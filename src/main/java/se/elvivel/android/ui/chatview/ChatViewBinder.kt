/*
 * Builds a FragmentChatviewBinding from an activity's inflated content view by looking up each
 * child by id. Each lookup that finds nothing goes through missingView, which throws, so a binding
 * is returned only when every required view exists. The nested warning view is bound by hand into
 * a WarningViewBinding. The authenticate warning goes through its own generated bind. The lookups
 * rely on the activity's content view already being set, since every search starts from the root
 * that findRootView returns.
 */
package se.elvivel.android.ui.chatview

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import by.kirich1409.viewbindingdelegate.internal.findRootView
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentChatviewBinding
import se.elvivel.android.databinding.WarningViewAuthenticateBinding
import se.elvivel.android.databinding.WarningViewBinding
import se.elvivel.android.ui.chatview.composemessage.ChatViewWarningView
import se.elvivel.android.ui.chatview.composemessage.InputMessageAttachmentPreviewView
import se.elvivel.android.ui.chatview.composemessage.InputMessageView
import se.elvivel.android.ui.common.CleanToolbar
import se.elvivel.android.util.views.CompetitionVoteLayout

class ChatViewBinder: Function1<ComponentActivity, FragmentChatviewBinding> {
    override fun invoke(activity: ComponentActivity): FragmentChatviewBinding {
        val view = findRootView(activity)

        // The two barriers are only checked for presence: the binding has no field for them, but a
        // missing one still fails like any other required view.
        ViewBindings.findChildViewById<Barrier>(view, R.id.barrier) ?: missingView(view, R.id.barrier)
        ViewBindings.findChildViewById<Barrier>(view, R.id.barrier2) ?: missingView(view, R.id.barrier2)
        val descriptionLoadMoreScrollToBottomButton = ViewBindings.findChildViewById<ScrollToBottomButton>(view, R.id.descriptionLoadMoreScrollToBottomButton)
            ?: missingView(view, R.id.descriptionLoadMoreScrollToBottomButton)
        val competitionVoteLayout = ViewBindings.findChildViewById<CompetitionVoteLayout>(view, R.id.competitionVoteLayout)
            ?: missingView(view, R.id.competitionVoteLayout)
        val messageInput = ViewBindings.findChildViewById<InputMessageView>(view, R.id.messageInput)
            ?: missingView(view, R.id.messageInput)
        val messageAttachmentPreviewView = ViewBindings.findChildViewById<InputMessageAttachmentPreviewView>(view, R.id.messageAttachmentPreviewView)
            ?: missingView(view, R.id.messageAttachmentPreviewView)
        val messageRecyclerView = ViewBindings.findChildViewById<MessagesRecyclerListView>(view, R.id.messageRecyclerView)
            ?: missingView(view, R.id.messageRecyclerView)
        val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progressBar)
            ?: missingView(view, R.id.progressBar)
        val replyLayout = ViewBindings.findChildViewById<LinearLayout>(view, R.id.replyLayout)
            ?: missingView(view, R.id.replyLayout)
        val replyText = ViewBindings.findChildViewById<TextView>(view, R.id.replyText)
            ?: missingView(view, R.id.replyText)
        val toolbar = ViewBindings.findChildViewById<CleanToolbar>(view, R.id.toolbar)
            ?: missingView(view, R.id.toolbar)
        val mentionsUsersList = ViewBindings.findChildViewById<RecyclerView>(view, R.id.mentionsUsersList)
            ?: missingView(view, R.id.mentionsUsersList)
        // The warning view's root is fetched as a plain View so that its icon, text and arrow
        // below are searched only inside it, not across the whole screen.
        val warningView = ViewBindings.findChildViewById<View>(view, R.id.warningView)
            ?: missingView(view, R.id.warningView)

        val warningViewIcon = ViewBindings.findChildViewById<AppCompatImageView>(warningView, R.id.icon)
            ?: missingView(warningView, R.id.icon)
        val warningViewText = ViewBindings.findChildViewById<TextView>(warningView, R.id.text)
            ?: missingView(warningView, R.id.text)
        // The arrow is required to exist but is not kept, because WarningViewBinding is built from
        // three views only.
        ViewBindings.findChildViewById<AppCompatImageView>(warningView, R.id.warning_arrow_right)
            ?: missingView(warningView, R.id.warning_arrow_right)
        // WarningViewBinding needs its root as a ConstraintLayout; any other root type throws
        // ClassCastException here.
        val warningViewC = warningView as ConstraintLayout

        val warningViewAuthenticate = ViewBindings.findChildViewById<View>(view, R.id.warningViewAuthenticate)
            ?: missingView(view, R.id.warningViewAuthenticate)
        // The generated bind does its own child lookups inside the authenticate warning view and
        // fails in the same way if one of them is missing.
        val warningViewAuthenticateBinding = WarningViewAuthenticateBinding.bind(warningViewAuthenticate)
        val chatViewWarningView = ViewBindings.findChildViewById<ChatViewWarningView>(view, R.id.chatViewWarningView)
            ?: missingView(view, R.id.chatViewWarningView)
        // Asserts that the screen root is a ConstraintLayout; any other root type throws
        // ClassCastException before the binding is built.
        view as ConstraintLayout

        // Arguments are passed by position, so their order must follow the FragmentChatviewBinding
        // constructor exactly.
        return FragmentChatviewBinding(
            descriptionLoadMoreScrollToBottomButton,
            competitionVoteLayout,
            messageInput,
            messageAttachmentPreviewView,
            messageRecyclerView,
            progressBar,
            replyLayout,
            replyText,
            toolbar,
            mentionsUsersList,
            WarningViewBinding(
                warningViewC,
                warningViewIcon,
                warningViewText,
            ),
            warningViewAuthenticateBinding,
            chatViewWarningView
        )
    }

    // Same failure as a generated view binding when a required child view is absent
    private fun missingView(root: View, id: Int): Nothing =
        throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
}
