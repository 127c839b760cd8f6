/*
 * Drives swipe-to-reply on chat message rows. ItemTouchHelper asks getMovementFlags which rows may
 * move right. onChildDraw runs on each frame of a swipe: it caps how far the row follows the
 * finger, fades and scales a reply icon in the gap, vibrates once past a distance, and reports
 * swipe start and end through SwipeControllerActions. onSwiped does nothing, so rows are never
 * dismissed. The animation and trigger state lives on the controller and is shared by all rows.
 * Setting suppressSwipe cancels the next direction lookup.
 */
package se.elvivel.android.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import se.mitarix.utils.dpToPx
import se.mitarix.utils.vibrate
import se.elvivel.android.R
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleEvent
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleHeaderNewCompetitor
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleHeaderNewGroup
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleIncentiveSendMessage
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleNewContactEvent
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubblePendingUsers
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleSmsFooter
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleTimeHeader
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleUnknown
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleUnreadMessagesSeparator
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.RowMessageViewHolderBase

class MessageSwipeController(
    internal val context: Context,
    chatViewSwipeActions: SwipeControllerActions,
) : ItemTouchHelper.Callback() {

    /**
     * Set to the last row asked about in getMovementFlags; onChildDraw uses a local of the same
     * name instead.
     */
    internal lateinit var mView: View
    /**
     * Loaded in getMovementFlags; onChildDraw relies on it having been loaded there first.
     */
    private lateinit var imageDrawable: Drawable
    internal val actions: SwipeControllerActions = chatViewSwipeActions

    /**
     * True from onSwipeStarted until the delayed onSwipeEnded has run, so start is reported once
     * per swipe.
     */
    private var actionTriggered = false
    /**
     * Stops a second end callback from being scheduled while one is waiting.
     */
    private var swipeEndPending = false
    /**
     * dX of the last frame passed to super; a smaller dX means the finger is moving back left.
     */
    private var lastDx = 0f

    /**
     * Icon animation progress from 0 to 1, advanced or reversed by elapsed frame time.
     */
    private var swipeProgress = 0f
    private var lastFrameTime = 0L
    /**
     * One-shot flag: it blocks a single direction lookup and then clears itself.
     */
    internal var suppressSwipe = false
    private var vibrated = false
    private var isSwiping = false

    /**
     * Returning 0 tells ItemTouchHelper no direction is allowed, which cancels that swipe attempt.
     */
    override fun convertToAbsoluteDirection(flags: Int, layoutDirection: Int): Int {
        if (suppressSwipe) {
            suppressSwipe = false
            return 0
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection)
    }

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
    ): Int {

        mView = viewHolder.itemView
        imageDrawable = AppCompatResources.getDrawable(context, R.drawable.outline_reply_24)!!
        val vh = viewHolder as RowMessageViewHolderBase

        // Disable swipe for pending, highlighted, special-type messages
        return if (vh.message?.isSent == false ||
            vh.message?.isMarketingChat == true ||
            vh.isHighlighted ||
            vh is MessageRowChatBubbleUnreadMessagesSeparator.RowViewHolderUnreadMessagesSeparator ||
            vh is MessageRowChatBubbleUnknown.RowViewHolderUnknown ||
            vh is MessageRowChatBubbleTimeHeader.RowViewHolderTimeHeader ||
            vh is MessageRowChatBubblePendingUsers.RowViewHolderPendingUsers ||
            vh is MessageRowChatBubbleSmsFooter.RowViewHolderSmsFooter ||
            vh is MessageRowChatBubbleIncentiveSendMessage.RowViewHolderIncentiveSendMessage ||
            vh is MessageRowChatBubbleHeaderNewGroup.RowViewHolderNewGroup ||
            vh is MessageRowChatBubbleHeaderNewCompetitor.RowViewHolderNewCompetitor ||
            vh is MessageRowChatBubbleEvent.RowViewHolderEvent ||
            vh is MessageRowChatBubbleNewContactEvent.RowViewHolderContactAddedEvent
        ) {
            // No swipe or drag for these rows.
            0
        } else {
            // Drag flags are ACTION_STATE_IDLE (0), so rows can only be swiped right, never
            // dragged.
            ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.RIGHT)
        }
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
    ): Boolean = false

    /**
     * Nothing is removed or reported here; all swipe handling happens in onChildDraw.
     */
    override fun onSwiped(
        viewHolder: RecyclerView.ViewHolder,
        direction: Int,
    ) = Unit

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean,
    ) {
        // Distances are in dp and converted on every frame. Each frame counts at most 17 ms, and a
        // full fade takes 180 ms.
        val REVEAL_THRESHOLD_DP = 30
        val FULL_EXPAND_THRESHOLD_DP = 120
        val SWIPE_ANIM_INTERVAL_MS = 17L
        val SWIPE_ANIM_DURATION = 180f
        val mView = viewHolder.itemView


        // A new listener replaces the previous one on every swipe frame.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            val touchListener = SwipeTouchListener(this, viewHolder)
            recyclerView.setOnTouchListener(touchListener)
        }

        // Start and end are only reported while the row sits at 0. A press reports start once;
        // after release with the row back at 0, onSwipeEnded runs 300 ms later and clears both
        // flags.
        if (mView.translationX == 0f) {
            if (isCurrentlyActive) {
                if (!actionTriggered) {
                    actions.onSwipeStarted()
                    actionTriggered = true
                }
            } else if (actionTriggered && !swipeEndPending) {
                swipeEndPending = true
                GlobalScope.launch(Dispatchers.Main) {
                    delay(300L)
                    actions.onSwipeEnded()
                    actionTriggered = false
                    swipeEndPending = false
                }
            }
        }

        // super moves the row. It is skipped once the row is 120 dp out and the finger keeps going
        // right, so the row stops there. Moving back (dX below lastDx) always updates.
        if (mView.translationX < FULL_EXPAND_THRESHOLD_DP.dpToPx(context) || dX < lastDx) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            lastDx = dX
            isSwiping = true
        }

        val translationX = mView.translationX
        val now = System.currentTimeMillis()
        // Elapsed time is capped at 17 ms, so a long gap between frames, including the first
        // frame, cannot jump the animation.
        val deltaTime = minOf(SWIPE_ANIM_INTERVAL_MS, now - lastFrameTime).also { lastFrameTime = now }

        val isRevealThresholdReached = translationX >= REVEAL_THRESHOLD_DP.dpToPx(context)

        if (isRevealThresholdReached) {
            if (swipeProgress < 1f) {
                // Each 17 ms frame adds 17/180 ≈ 0.094, so progress reaches 1 in about 11 frames.
                swipeProgress += (deltaTime / SWIPE_ANIM_DURATION)
                if (swipeProgress > 1f) {
                    swipeProgress = 1f
                } else {
                    // Invalidating asks for another frame so the animation keeps running without
                    // finger movement.
                    mView.invalidate()
                }
            }
        } else if (translationX <= 0f) {
            // Row is back at rest: this resets progress and the vibration flag so the next swipe
            // animates and vibrates again.
            swipeProgress = 0f
            isSwiping = false
            vibrated = false
        } else if (swipeProgress > 0f) {
            swipeProgress -= (deltaTime / SWIPE_ANIM_DURATION)
            // Snaps to 0 below 0.1 so redrawing stops instead of creeping toward zero.
            if (swipeProgress < 0.1f) {
                swipeProgress = 0f
            } else {
                mView.invalidate()
            }
        }

        // Past the reveal threshold the icon overshoots, then settles: progress 0.4 gives 0.6, 0.8
        // gives the peak of 1.2, and 1.0 gives 1.0. Below the threshold, scale equals progress as
        // it shrinks away.
        val scale = if (isRevealThresholdReached) {
            if (swipeProgress <= 0.8f) {
                swipeProgress / 0.8f * 1.2f
            } else {
                1.2f - (swipeProgress - 0.8f) / 0.2f * 0.2f
            }
        } else {
            swipeProgress
        }

        val alpha = if (isRevealThresholdReached) {
            // Alpha is fully opaque from progress 0.8; for example, 0.4 gives 127.
            minOf(255f, (swipeProgress / 0.8f) * 255).toInt()
        } else {
            minOf(255f, swipeProgress * 255).toInt()
        }

        imageDrawable.alpha = alpha

        // Vibrates once per swipe when the row passes 60 dp; the flag clears only when the row
        // returns to 0.
        if (isSwiping && !vibrated && mView.translationX >= 60.dpToPx(context)) {
            context.vibrate(10)
            vibrated = true
        }

        // The icon centre follows half the row offset, capped at 30 dp once the row passes 60 dp.
        val xReveal = if (mView.translationX > 60.dpToPx(context)) {
            60.dpToPx(context) / 2
        } else {
            (mView.translationX / 2).toInt()
        }
        // Vertical middle of the row, in RecyclerView coordinates, because mView.top is used.
        val centerY = mView.top.toFloat() + mView.measuredHeight / 2

        // At scale 1 the icon is 24 dp wide and 21 dp tall, reaching 1 dp further above the centre
        // than below it.
        val baseHalfWidth = 12.dpToPx(context)
        val baseHalfHeight = 11.dpToPx(context)
        val baseHalfHeightBottom = 10.dpToPx(context)

        // For example, scale 1.2 widens the half-width to 14.4 dp around xReveal.
        val left = (xReveal - baseHalfWidth * scale).toInt()
        val top = (centerY - baseHalfHeight * scale).toInt()
        val right = (xReveal + baseHalfWidth * scale).toInt()
        val bottom = (centerY + baseHalfHeightBottom * scale).toInt()

            imageDrawable.setBounds(left, top, right, bottom)
            imageDrawable.draw(c)
            // Resets alpha to opaque after drawing.
            imageDrawable.alpha = 255

    }
}
