/*
 * Serves MainActivity as splash keep-on-screen condition, splash exit animation and activity
 * result callback in one class. The splash stays until the inbox view model reports the inbox as
 * loaded, then exits through a 600 ms zoom and fade. kind selects the result handling: kind 2
 * opens a chat from a ChatID, and any other kind opens a community page from a string.
 */
package se.elvivel.android.ui.main

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.activity.result.ActivityResultCallback
import androidx.core.animation.doOnEnd
import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.community.page.CommunityPageActivity

/**
 * Splash screen and activity result callbacks of [MainActivity]; [kind] selects the result handling.
 */
class MainStartupCallbacks(private val activity: MainActivity, private val kind: Int) :
    SplashScreen.KeepOnScreenCondition, ActivityResultCallback<Any?>, SplashScreen.OnExitAnimationListener {

    override fun onSplashScreenExit(splashScreenViewProvider: SplashScreenViewProvider) {
        // Three decelerating 600 ms animators run together. Two scale one target from 0.5 to 40
        // times on X and Y, and the third fades a second target from opaque to transparent. Each
        // removes the splash when it ends.
        val objectAnimatorOfFloat = ObjectAnimator.ofFloat(splashScreenViewProvider.a(), View.SCALE_X, 0.5f, 40.0f)
        objectAnimatorOfFloat.interpolator = DecelerateInterpolator()
        objectAnimatorOfFloat.duration = 600L
        objectAnimatorOfFloat.doOnEnd { splashScreenViewProvider.remove() }
        val objectAnimatorOfFloat2 = ObjectAnimator.ofFloat(splashScreenViewProvider.a(), View.SCALE_Y, 0.5f, 40.0f)
        objectAnimatorOfFloat2.interpolator = DecelerateInterpolator()
        objectAnimatorOfFloat2.duration = 600L
        objectAnimatorOfFloat2.doOnEnd { splashScreenViewProvider.remove() }
        val objectAnimatorOfFloat3 = ObjectAnimator.ofFloat(splashScreenViewProvider.b(), View.ALPHA, 1.0f, 0.0f)
        objectAnimatorOfFloat3.interpolator = DecelerateInterpolator()
        objectAnimatorOfFloat3.duration = 600L
        objectAnimatorOfFloat3.doOnEnd { splashScreenViewProvider.remove() }
        objectAnimatorOfFloat3.start()
        objectAnimatorOfFloat.start()
        objectAnimatorOfFloat2.start()
    }

    override fun onActivityResult(result: Any?) {
        when (kind) {
            2 -> {
                // A null result is ignored. A non-null result must be a ChatID, or the cast
                // throws.
                val chatID = result as ChatID?
                if (chatID != null) {
                    MainActivity.openChat2(activity, chatID)
                }
            }
            else -> {
                // Here a non-null result must be a String, which is passed to
                // CommunityPageActivity as the page to open.
                val str = result as String?
                if (str != null) {
                    CommunityPageActivity.start(activity, str, null)
                }
            }
        }
    }

    /**
     * Returning true until inboxLoaded is set keeps the splash up through the first inbox load.
     */
    override fun shouldKeepOnScreen(): Boolean {
        return !activity.inboxViewModel.inboxLoaded
    }
}
