/*
 * Shares emitted text through a plain-text ACTION_SEND intent wrapped in a system chooser titled
 * with the share_to string.
 */
package se.elvivel.android.ui.chatview

import android.content.Intent
import se.elvivel.android.R

private class ShareTextObserver(private val activity: ChatViewActivity): (String) -> Unit {
    override fun invoke(shareText: String) {
        activity.startActivity(Intent().apply {
            this.action = Intent.ACTION_SEND
            this.type = "text/plain"
            this.putExtra(Intent.EXTRA_TEXT, shareText)
        }.let {
            // The chooser shows the app picker each time rather than going straight to a
            // remembered default app.
            Intent.createChooser(it, activity.getString(R.string.share_to))
        })
    }
}
