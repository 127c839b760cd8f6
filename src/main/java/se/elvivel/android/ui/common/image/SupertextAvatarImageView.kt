/*
 * Image view that draws a letter avatar, a colored circle with a PNG file icon, or its normal
 * image. setAvatar and setPNGAvatarData store the text that selects the mode and then invalidate.
 * onDraw checks the display name first, then the chat name, and otherwise falls back to ImageView
 * drawing. Each of the four image setters clears all three fields so the newly set image shows.
 */
package se.elvivel.android.ui.common.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat

import se.elvivel.android.R
import se.elvivel.android.app.stripUnsupportedCharacters

class SupertextAvatarImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    private var pngChatName = ""
    private var displayName = ""
    private var avatarId = ""

    /**
     * Redraws only when the name or the id changes; the name is stored after
     * stripUnsupportedCharacters.
     */
    fun setAvatar(userName: String, id: String) {
        if (displayName != userName || avatarId != id) {
            displayName = userName.stripUnsupportedCharacters()
            avatarId = id
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (displayName.isNotBlank()) {
            // The display name takes priority, so a PNG chat name is ignored while a display name
            // is set.
            canvas.drawAvatar(displayName, avatarId, width, height, round = true)
        } else if (pngChatName.isNotBlank()) {
            // colored circle with the file icon drawn on top
            val name = pngChatName
            val pngDrawable = ResourcesCompat.getDrawable(resources, R.drawable.mdi_png_file_24, null)!!
            val width = width
            val height = height
            val paint = Paint()
            paint.isAntiAlias = true
            // The name is non-blank here, so colorFor uses its md5 branch and the empty id is
            // never parsed.
            paint.color = name.colorFor("")
            canvas.drawCircle((width / 2).toFloat(), (height / 2).toFloat(), (width / 2).toFloat(), paint)
            // The icon is inset by 5 pixels on each side so it sits inside the circle.
            pngDrawable.setBounds(5, 5, width - 5, height - 5)
            pngDrawable.draw(canvas)
        } else {
            super.onDraw(canvas)
        }
    }

    override fun setImageBitmap(bm: Bitmap?) {
        // Clearing the fields makes onDraw fall through to ImageView drawing of the new image.
        displayName = ""
        pngChatName = ""
        avatarId = ""
        invalidate()
        super.setImageBitmap(bm)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        displayName = ""
        pngChatName = ""
        avatarId = ""
        invalidate()
        super.setImageDrawable(drawable)
    }

    override fun setImageResource(@DrawableRes resId: Int) {
        displayName = ""
        pngChatName = ""
        avatarId = ""
        invalidate()
        super.setImageResource(resId)
    }

    override fun setImageURI(uri: Uri?) {
        displayName = ""
        pngChatName = ""
        avatarId = ""
        invalidate()
        super.setImageURI(uri)
    }

    fun setPNGAvatarData(chatName: String) {
        if (pngChatName != chatName) {
            pngChatName = chatName
            invalidate()
        }
    }
}
