package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * AppCompatTextView (appcompat 1.7) runs the emoji2 processing that emoji2-views' EmojiTextView adds.
 * Only the XML constructor exists, so code must pass an AttributeSet as well.
 */
class TextMessageTextView(context: Context, attrs: AttributeSet?) :
    AppCompatTextView(context, attrs)
