package se.elvivel.android.story

import android.view.GestureDetector
import android.widget.ImageView
import com.google.android.exoplayer2.ui.PlayerView
import kotlin.jvm.internal.Ref

/**
 * Story image gestures: hold pauses until release, taps report the side and the position in percent
 * of the shown bitmap, horizontal swipes report their direction on release.
 */
fun ImageView.setCustomTouchListener(
    onLongPress: () -> Unit,
    onEndLongPress: () -> Unit,
    onRightTap: (Float, Float) -> Unit,
    onLeftTap: (Float, Float) -> Unit,
    onSwipeRight: () -> Unit,
    onSwipeLeft: () -> Unit
) {
    val longPressed = Ref.BooleanRef()
    val swipedRight = Ref.BooleanRef()
    val swipedLeft = Ref.BooleanRef()
    val detector = GestureDetector(
        context,
        StoryTouchGestureListener(onLongPress, longPressed, this, onLeftTap, onRightTap, swipedRight, swipedLeft)
    )
    setOnTouchListener(StoryTouchListener(longPressed, onEndLongPress, swipedRight, onSwipeRight, swipedLeft, onSwipeLeft, detector, 0))
}

/**
 * The same gestures on the video player, where taps report only the side.
 */
fun PlayerView.setCustomTouchListener(
    onLongPress: () -> Unit,
    onEndLongPress: () -> Unit,
    onRightTap: () -> Unit,
    onLeftTap: () -> Unit,
    onSwipeRight: () -> Unit,
    onSwipeLeft: () -> Unit
) {
    val longPressed = Ref.BooleanRef()
    val swipedRight = Ref.BooleanRef()
    val swipedLeft = Ref.BooleanRef()
    val detector = GestureDetector(
        context,
        PlayerTouchGestureListener(onLongPress, longPressed, this, onLeftTap, onRightTap, swipedRight, swipedLeft)
    )
    setOnTouchListener(StoryTouchListener(longPressed, onEndLongPress, swipedRight, onSwipeRight, swipedLeft, onSwipeLeft, detector, 1))
}
