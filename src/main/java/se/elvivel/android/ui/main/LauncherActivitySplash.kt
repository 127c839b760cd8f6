package se.elvivel.android.ui.main

import androidx.core.splashscreen.SplashScreen

/**
 * The launcher routes and finishes within onCreate, so there is nothing to wait for: the splash
 * goes as soon as the first frame can be drawn.
 */
class SplashKeepOnScreenCondition : SplashScreen.KeepOnScreenCondition {
    override fun shouldKeepOnScreen(): Boolean = false
}
