package se.elvivel.android.ui.chatview

import androidx.core.splashscreen.SplashScreen

/**
 * SupertextLinkOpenerActivity decides where a link goes within onCreate and finishes, so the splash
 * is not held.
 */
class SplashKeepCondition : SplashScreen.KeepOnScreenCondition {
    override fun shouldKeepOnScreen(): Boolean = false
}
