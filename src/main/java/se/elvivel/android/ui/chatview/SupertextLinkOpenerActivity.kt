package se.elvivel.android.ui.chatview

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import org.koin.java.KoinJavaComponent.inject
import se.elvivel.android.R
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.main.LauncherActivity

/**
 * Opens a chat link inside the app when the user is a member of the chat, otherwise in a browser.
 */
class SupertextLinkOpenerActivity : AppCompatActivity() {

    private val repository: Repository by inject(Repository::class.java)

    companion object {
        const val defaultFlags = 0
    }

    private fun openLink(url: String) {
        if (url.isBlank()) {
            Toast.makeText(this, getString(R.string.generic_error_msg), Toast.LENGTH_LONG).show()
            finish()
        } else {
            /*
     Selector so that the link is resolved by a browser rather than by this app.
    */
            val selectorIntent = Intent()
                .setAction(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(Uri.fromParts("http", "", null))

            val urlIntent = Intent().apply {
                action = Intent.ACTION_VIEW
                addCategory(Intent.CATEGORY_BROWSABLE)
                data = Uri.parse(url)
                selector = selectorIntent
            }
            startActivity(urlIntent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The splash stays visible for as long as SplashKeepCondition holds.
        installSplashScreen().setKeepOnScreenCondition(SplashKeepCondition())

        // Logged-out users, and users whose data needs refetching, always go through the launcher
        // and never open the link.
        if (repository.currentUser.isLogin() && !Repository.getNeedDataRefetch(this)) {
            if (intent?.data != null) {
                val url = intent?.data.toString()
                /*
                   The last path segment of the link is read as a chat id.
                   Links that are not a valid chat id are opened in the browser.
                 */
                try {
                    // A link without a last path segment gives 0, which is then checked by
                    // isValid. A segment that is not a number throws NumberFormatException. For
                    // example, ".../123" is read as 123, while ".../abc" opens in the browser.
                    val messageId: ChatID = ChatID(intent?.data?.lastPathSegment?.toLong() ?: 0)
                    if (messageId.isValid) {
                        /*
                          Check whether it is a chat we are member of, if so we open the chat, if not we open it in the browser
                         */
                        if (repository.getChat(messageId) != null) {
                            LauncherActivity.openChatStack(
                                this,
                                chatId = messageId
                            )
                                .startActivities()
                            finish()
                        } else {
                            openLink(url)
                        }
                    } else {
                        openLink(url)
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    openLink(url)
                    return
                }
            } else {
                Toast.makeText(this, getString(R.string.generic_error_msg), Toast.LENGTH_LONG).show()
                finish()
            }

        } else {

            // Not logged in or data needs refetching: go through the launcher
            startActivity(Intent(this, LauncherActivity::class.java))
            finish()
        }
    }
}
