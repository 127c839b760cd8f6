/*
 * Opens the AI personas list screen with an explicit intent started from the chat activity. The
 * Unit argument carries nothing.
 */
package se.elvivel.android.ui.chatview

import android.content.Intent
import se.elvivel.android.ui.inbox.aipersonas.AiPersonasListActivity

/** Show AI personas screen */
internal class OpenAiPersonasAction(
    private val activity: ChatViewActivity,
) : (Unit) -> Unit {
    override fun invoke(nothing: Unit) {
        val intent = Intent(activity, AiPersonasListActivity::class.java)
        activity.startActivity(intent)
    }
}
