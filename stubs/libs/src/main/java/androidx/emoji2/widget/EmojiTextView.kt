// Stand-in for androidx.emoji2:emoji2-views, which no registry here serves: the one view this app uses. AppCompat's
// text view already runs its text through EmojiCompat, which is what the library's view adds to a plain one.
package androidx.emoji2.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class EmojiTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        setEmojiCompatEnabled(true)
    }
}
