/*
 * Draws letter avatars. initials reduces a name to at most two letters, and colorFor picks one of
 * eleven fixed background colors from the name or the id. drawAvatar paints a colored circle or
 * square with centered white letters onto a Canvas, and createAvatarBitmap wraps that in a new
 * ARGB_8888 bitmap.
 */
@file:JvmName("AvatarUtilKt")

package se.elvivel.android.ui.common.image

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect

import java.math.BigInteger
import java.util.Locale

import se.mitarix.utils.md5
import se.elvivel.android.util.Logcat

private val avatarColors = arrayOf(
    Color.rgb(119, 171, 168),
    Color.rgb(142, 189, 195),
    Color.rgb(184, 218, 223),
    Color.rgb(207, 220, 213),
    Color.rgb(168, 203, 189),
    Color.rgb(174, 180, 180),
    Color.rgb(83, 92, 99),
    Color.rgb(205, 194, 175),
    Color.rgb(238, 208, 153),
    Color.rgb(255, 193, 159),
    Color.rgb(255, 178, 156)
)

/**
 * Only the CRLF pair, dots, hyphens and underscores become spaces. Strings of up to two characters
 * are kept as they are. Longer ones give the first letters of the first and last words, or the
 * first two letters of a single word: "alpha.beta" gives "AB" and "hello" gives "HE".
 */
fun String.initials(): String {
    var s = uppercase(Locale.ROOT)
        .replace("\r\n", " ")
        .replace(".", " ")
        .replace("-", " ")
        .replace("_", " ")
        .trim()
    if (s.isBlank()) {
        Logcat.d("AVATAR $this -> $s")
        // Blank input yields "?", so the result is never empty.
        return "?"
    }
    if (s.length > 2) {
        s = if (s.contains(" ")) {
            val l = s.split(" ")
            if (l.size == 1) {
                l[0].take(2)
            } else {
                l.first().take(1) + l.last().take(1)
            }
        } else {
            s.take(2)
        }
    }
    return s
}

/**
 * With a non-blank receiver, each character of md5() is read as a hex digit and the digits are
 * summed. Index = sum % 11. With a blank receiver, id is parsed as a base-16 number, so it must be
 * hex; the index is its non-negative remainder modulo the array size.
 */
fun String.colorFor(id: String): Int {
    val colorIndex = if (isNotBlank()) {
        val code = md5().toCharArray().sumOf {
            it.toString().toInt(16)
        }
        code % avatarColors.size
    } else {
        BigInteger(id, 16).mod(BigInteger.valueOf(avatarColors.size.toLong())).toInt()
    }
    return avatarColors[colorIndex.toInt()]
}

fun Canvas.drawAvatar(string: String, id: String, width: Int, height: Int, round: Boolean) {
    val avatarLetters = string.initials()

    val r = Rect()
    val paint = Paint()
    paint.isAntiAlias = true
    paint.color = Color.DKGRAY

    paint.color = string.colorFor(id)

    val textPaint = Paint(Paint.LINEAR_TEXT_FLAG)
    textPaint.isDither = true
    textPaint.isAntiAlias = true
    // The text size is 46 percent of the width, cut to a whole pixel: a width of 100 gives 46.
    textPaint.textSize = (width * 0.46).toInt().toFloat()

    // The height comes from the first character only. initials never returns an empty string, so
    // the range 0 to 1 is valid.
    textPaint.getTextBounds(avatarLetters, 0, 1, r)
    textPaint.color = Color.WHITE
    val textHeight = r.height()
    val textWidth = textPaint.measureText(avatarLetters)
    // Shifting right by one halves the value. With width and height 100, a text width of 50 and a
    // first-letter height of 33, x = 25 and the baseline y = 33 + 33 = 66.
    val x = (width - textWidth).toInt() shr 1
    val y = textHeight + ((height - textHeight) shr 1)

    drawColor(0xAAAAAA)
    if (round) {
        // The radius comes from the width only, so the circle fills a square canvas.
        drawCircle((width / 2).toFloat(), (height / 2).toFloat(), (width / 2).toFloat(), paint)
    } else {
        drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }
    drawText(avatarLetters, x.toFloat(), y.toFloat(), textPaint)
}

fun String.createAvatarBitmap(userId: Long, width: Int, height: Int, round: Boolean): Bitmap {
    val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(result)
    // The numeric id becomes a decimal string, which colorFor parses as hex when the name is
    // blank: 42 is read as 0x42 = 66, and 66 % 11 = 0.
    canvas.drawAvatar(this, userId.toString(), width, height, round)
    return result
}
