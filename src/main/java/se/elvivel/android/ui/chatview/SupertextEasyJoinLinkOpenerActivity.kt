/*
 * Opens an easy-join link for a logged-in user, joins the group it names, and then either opens
 * that chat or returns to LauncherActivity. Every outcome goes through the view model's event
 * LiveData and is never acted on directly. The join runs in viewModelScope and posts its result
 * later. The observers at the end of onCreate handle the events: they start the next screen, show
 * toasts and finish this activity. Not being logged in, a pending data refetch, an empty link or a
 * blank code all end at the launcher.
 */
package se.elvivel.android.ui.chatview

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.R
import se.elvivel.android.domain.chat.EasyJoin
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.main.LauncherActivity

class SupertextEasyJoinLinkOpenerActivity :
    BaseActivity(R.layout.supertext_easy_join_link_opener_activity) {

    private val viewModel: SupertextEasyJoinLinkViewModel by viewModel()
    override fun onCreate(savedInstanceState: Bundle?) {

        // The splash screen library requires this call before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        val url = intent?.data?.toString()

        val isLoggedIn = viewModel.currentUser.isLogin()
        val finishEvent = viewModel.finishEvent
        val toastEvent = viewModel.toastEvent
        val exceptionReporter = viewModel.exceptionReporter

        if (isLoggedIn) {
            // When a data refetch is pending, the link is dropped without a toast and control goes
            // straight to the launcher.
            if (!viewModel.repository.getNeedDataRefetch()) {
                if (!url.isNullOrBlank()) {
                    // A link that yields a blank code takes the invalid-content branch below.
                    val code = EasyJoin.fromUrl(url).code
                    if (code.isNotBlank()) {
                        exceptionReporter.reportMessage("EasyJoinLink $code")
                        viewModel.viewModelScope.launch {
                            // Users without a full login join through a separate call. A link
                            // opened here does not come from a notification country.
                            val result = if (!viewModel.currentUser.isUnauthenticatedLogin()) {
                                viewModel.qrRepository.joinGroupByEasyJoinCode(code, false)
                            } else {
                                viewModel.qrRepository.joinGroupByEasyJoinCodeUnauthenticated(
                                    code,
                                    fromNotificationCountry = false
                                )
                            }
                            // Both conditions are needed to open the chat. For example,
                            // alreadyInGroup true with chatId null falls through to the next
                            // checks, so it ends as an error if joinSuccess is false or
                            // groupJoinError is set.
                            if (result.chatId != null && result.alreadyInGroup) {
                                toastEvent.postEvent(R.string.link_join_success_already_joined_group)
                                viewModel.openChatEvent.postEvent(result.chatId)
                            } else if (result.groupJoinError != null || !result.joinSuccess) {
                                val e =
                                    RuntimeException("EasyJoinLink-NotSuccessfulJoinOfGroup")
                                viewModel.exceptionReporter.reportThrowable(e)
                                toastEvent.postEvent(R.string.generic_error_msg)
                                finishEvent.postUnitEvent()
                            } else {
                                viewModel.statsModule.logEvent("joined_group_via_easyjoinlink", null)
                                finishEvent.postUnitEvent()
                            }
                        }
                    } else {
                        val e = Exception("EasyJoinLinkInvalidContent $url")
                        exceptionReporter.reportThrowable(e)
                        toastEvent.postEvent(R.string.generic_error_msg)
                        finishEvent.postUnitEvent()
                    }
                } else {
                    val e = Exception("EasyJoinLinkEmptyContent $url")
                    exceptionReporter.reportThrowable(e)
                    toastEvent.postEvent(R.string.generic_error_msg)
                    finishEvent.postUnitEvent()
                }
            } else {
                finishEvent.postUnitEvent()
            }
        } else {
            finishEvent.postUnitEvent()
        }

        // These observers are registered after events may already have been posted. LiveData hands
        // its current value to a newly active observer, so earlier events still arrive.
        viewModel.finishEvent.observe(this, EventObserver {
            startActivity(Intent(this, LauncherActivity::class.java))
            finish()
        })

        // Starts the activity stack built for this chat, then removes this activity.
        viewModel.openChatEvent.observe(this, EventObserver { chatId ->
            LauncherActivity.openChatStack(this, chatId)
                .startActivities()
            finish()
        })

        // The event carries a string resource id, which is resolved here.
        viewModel.toastEvent.observe(this, EventObserver { resId ->
            Toast.makeText(this, getString(resId), Toast.LENGTH_LONG).show()
        })
    }
}
