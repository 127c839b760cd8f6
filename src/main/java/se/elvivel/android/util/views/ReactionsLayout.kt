/*
 * Builds a wrapping, left- or right-aligned row of reaction chips from a list of messages.
 * setReactions clears all children, adds a ConstraintLayout Flow helper pinned to the top, left
 * and right of this layout, then groups every reaction across the messages by its unicode and
 * merges their users into one chip per group. Each chip's generated id is collected and handed to
 * the Flow as referencedIds, which is what makes the Flow position, wrap and space the chips. The
 * alignStart flag, read once at construction, picks the Flow bias, chip background and counter
 * color, while the lazily injected current user decides the "me" background and which users
 * survive in an open single-choice poll.
 */
package se.elvivel.android.util.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.emoji2.widget.EmojiTextView
import org.koin.java.KoinJavaComponent
import se.mitarix.utils.dpToPx
import se.elvivel.android.R
import se.elvivel.android.communication.model.isSingleClosedPoll
import se.elvivel.android.communication.model.isSinglePollMessage
import se.elvivel.android.domain.message.Message
import se.elvivel.android.repository.ReactionUsers
import se.elvivel.android.ui.common.image.ImageRequestListener
import se.elvivel.android.ui.common.image.SupertextAvatarView
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * Flowable ViewGroup for reactions
 *
 * To load reactions, call setReactions() with a list of messages and the click function.
 *
 * @constructor
 *
 * @param context Context
 * @param attrs optional AttributeSet
 */
class ReactionsLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
) :
    ConstraintLayout(
        context, attrs, DEFAULT_FLOW_STYLE,
    ) {

    /**
     * Read from the first ReactionsLayout styleable attribute; stays false when attrs is null or
     * the attribute is absent, which right-aligns the chips.
     */
    private var alignStart = false

    /**
     * Resolved through Koin only on first access of currentUser, so constructing the view does not
     * yet require the dependency.
     */
    private val currentUserLazy = KoinJavaComponent.inject<CurrentUser>(CurrentUser::class.java)

    val currentUser: CurrentUser
        get() = currentUserLazy.value

    init {
        // get attributes
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.ReactionsLayout
            )
            alignStart = typedArray.getBoolean(0, false)
            typedArray.recycle()
        }
    }

    /**
     * Get a list of messages and a lambda function.
     * Clear all views, get reactions from messages and iterate through them and add
     * them as views to this layout.
     *
     * @param messagesList all messages that contains the reaction
     * @param lambdaReactionView lambda that is invoked with the reaction when its view is clicked
     * @param onlyPie hides the user avatar and the vote counter
     */
    fun setReactions(
        messagesList: List<Message>,
        lambdaReactionView: (ReactionUsers) -> Unit,
        onlyPie: Boolean = false,
    ) {
        // This also removes the previous Flow, so every call rebuilds the whole layout rather than
        // appending to it.
        removeAllViews()

        // Flow that wraps the reaction views
        val flow = Flow(context)
        flow.id = generateViewId()
        flow.setWrapMode(Flow.WRAP_CHAIN)
        // Bias 0 packs the wrapped chain against the left edge and 1 against the right edge.
        flow.setHorizontalBias(if (alignStart) 0f else 1f)
        flow.setHorizontalStyle(Flow.CHAIN_PACKED)
        flow.setHorizontalGap(4.dpToPx(flow.context))
        flow.setVerticalGap(4.dpToPx(flow.context))
        addView(flow, LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT))
        // Cloning happens after addView so the new flow is part of the set; applyTo writes the
        // three parent connections back onto this layout.
        ConstraintSet().run {
            clone(this@ReactionsLayout)
            connect(flow.id, ConstraintSet.TOP, id, ConstraintSet.TOP)
            connect(flow.id, ConstraintSet.LEFT, id, ConstraintSet.LEFT)
            connect(flow.id, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT)
            applyTo(this@ReactionsLayout)
        }

        // get possible reactions per message
        val reactions = messagesList.map { it.reactions }
            .flatten()
            .groupBy({ it.unicode }, { it.users })
            .map { entry ->
                val users = entry.value.flatten()
                // Example: message A has a thumbs-up by u1, message B a thumbs-up by u2 and a
                // heart by u1, giving thumbs-up [u1, u2] and heart [u1]. In an open single-choice
                // poll each list keeps only the current user, so groups they did not pick become
                // empty and are dropped by the filter below.
                ReactionUsers(
                    entry.key,
                    when {
                        // In an open "single choice" poll only my own reaction is shown
                        messagesList.isSinglePollMessage() && !messagesList.isSingleClosedPoll() -> {
                            users.filter { it.userStId == currentUser.userIdSt3 }
                        }

                        // Show all reactions
                        else -> users
                    },
                )
            }
            .filter { it.users.isNotEmpty() }

        // The layout hides itself when no group survives, for example in an open single-choice
        // poll where the current user has not reacted.
        visibility = if (reactions.isEmpty()) View.GONE else View.VISIBLE

        val viewList = mutableListOf<Int>()
        reactions.forEach { reaction ->
            val isSinglePollMessage = messagesList.isSinglePollMessage()
            val isSingleClosedPoll = messagesList.isSingleClosedPoll()

            // Inflated without a parent, so the chip gets default ConstraintLayout params when
            // added below.
            val reactionView = LayoutInflater.from(context)
                .inflate(R.layout.reaction_item, null)

            val reactionBackground = reactionView.findViewById<LinearLayoutCompat>(R.id.parent)
            val emojiTextView = reactionView.findViewById<EmojiTextView>(R.id.emoji_text_view)
            val voteCounter = reactionView.findViewById<TextView>(R.id.vote_counter)
            val userAvatar = reactionView.findViewById<SupertextAvatarView>(R.id.user_avatar)

            // Four backgrounds: alignStart picks the left or right variant and hasUserReacted
            // picks the "me" or "other" variant.
            reactionBackground.setBackgroundResource(
                if (alignStart)
                    if (reaction.hasUserReacted(currentUser.userIdSt3))
                        R.drawable.reaction_me_bg_left
                    else
                        R.drawable.reaction_other_bg_left
                else
                    if (reaction.hasUserReacted(currentUser.userIdSt3))
                        R.drawable.reaction_me_bg_right
                    else
                        R.drawable.reaction_other_bg_right

            )
            voteCounter.setTextColor(
                if (alignStart)
                    ContextCompat.getColor(this.context, R.color.gray_dark )
                else
                    ContextCompat.getColor(this.context, R.color.legacy_white),
            )

            emojiTextView.text = reaction.unicode

            when {
                // Only the emoji is shown
                onlyPie -> {
                    userAvatar.isGone = true
                    voteCounter.isGone = true
                }

                else -> {
                    val userList = reaction.users

                    // Poll messages always show a count, a single known reactor shows an avatar,
                    // and anything else shows a count.
                    when {
                        // Show number of votes
                        isSinglePollMessage -> {
                            userAvatar.isGone = true
                            // The count appears only once the poll is closed; while open the list
                            // is already filtered down to the current user.
                            voteCounter.isGone = !isSingleClosedPoll
                            voteCounter.text = "${userList.size}"
                        }

                        // This condition is what the !! below relies on: exactly one user whose
                        // user object is non-null.
                        userList.size == 1 && userList.first().user != null -> {
                            voteCounter.isGone = true
                            userAvatar.isVisible = true

                            // There should never be an empty list in this section
                            // but also never null
                            val user = userList.firstOrNull()?.user

                            if (user!!.hasImage()) {
                                userAvatar
                                    .load(
                                        context,
                                        user.image?.getThumbnailUrl(),
                                        object : ImageRequestListener {
                                            override fun onReady() {}
                                            // When the thumbnail cannot be loaded the chip falls
                                            // back to a letters avatar built from the display name
                                            // and phone number.
                                            override fun onFailed(exception: Exception) {
                                                userAvatar.setLettersAvatarDataFromPhone(
                                                    user.getDisplayName(),
                                                    user.phoneNumber?.cleanPhoneNumber,
                                                )
                                            }
                                        }
                                    )
                            } else {
                                userAvatar.setLettersAvatarDataFromPhone(
                                    user.getDisplayName(),
                                    user.phoneNumber?.cleanPhoneNumber,
                                )
                            }
                        }

                        else -> {
                            // Reached with several reactors, or with one reactor whose user object
                            // is null.
                            userAvatar.isGone = true
                            voteCounter.isVisible = true
                            voteCounter.text = "${userList.size}"
                        }
                    }
                }
            }

            reactionView.setOnClickListener { lambdaReactionView(reaction) }
            // Flow references chips by id, so each one needs a unique id before it is added.
            reactionView.id = generateViewId()
            addView(reactionView)
            viewList.add(reactionView.id)
        }
        // Set after all chips exist, so the Flow chains every chip in reaction order; chips not
        // referenced here would get no constraints from the Flow.
        flow.referencedIds = viewList.toIntArray()
    }

    companion object {
        /**
         * Passed as defStyleAttr to ConstraintLayout; 0 applies no default style attribute.
         */
        const val DEFAULT_FLOW_STYLE = 0
    }
}
