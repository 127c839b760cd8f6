/*
 * A bottom bar entry with a fixed id and icon, plus a mutable title, drawing rect and badge size.
 */
package se.elvivel.android.ui.inbox

import android.graphics.RectF
import android.graphics.drawable.Drawable

data class BottomBarItem(
    val id: Int,
    var title: String,
    val icon: Drawable,
    var rect: RectF = RectF(),
    var badgeSize: Float = 0f
)
