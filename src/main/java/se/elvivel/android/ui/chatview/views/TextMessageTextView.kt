package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.util.AttributeSet
import androidx.emoji2.widget.EmojiTextView

/**
 * Only the XML constructor exists, so code must pass an AttributeSet as well.
 */
class TextMessageTextView(context: Context, attrs: AttributeSet?) :
    EmojiTextView(context, attrs)
