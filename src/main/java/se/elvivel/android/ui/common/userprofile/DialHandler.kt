/*
 * Opens the system dialer for the phone number passed as the argument, or shows a long toast when
 * no app handles it.
 */
package se.elvivel.android.ui.common.userprofile

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import se.elvivel.android.R

private class DialHandler(
    private val activity: UserProfileActivity
) : (Any) -> Unit {
    override fun invoke(p1: Any) = with(activity) {
        val phoneNumber = p1 as String
        try {
            val intent = Intent(Intent.ACTION_DIAL).apply {
                data = Uri.parse(phoneNumber)
            }
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, R.string.chat_activity_not_found, Toast.LENGTH_LONG).show()
        }
    }
}
