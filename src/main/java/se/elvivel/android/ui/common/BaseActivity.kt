/*
 * Base activity that applies the saved theme and a light status bar on creation, logs each resumed
 * screen, and keeps the shared AppStatus visible and active flags in step with the lifecycle. Its
 * three dependencies are injected lazily through Koin.
 */
package se.elvivel.android.ui.common

import android.os.Bundle
import android.os.PersistableBundle
import android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import org.koin.java.KoinJavaComponent.inject
import se.elvivel.android.app.AppStatus
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.appsettings.ThemeHelper
import se.elvivel.android.ui.intro.UserDataFormActivity

abstract class BaseActivity(@LayoutRes contentLayout: Int) : AppCompatActivity(contentLayout) {

    private val statsModule: StatsModule by inject(StatsModule::class.java)
    private val themeHelper: ThemeHelper by inject(ThemeHelper::class.java)
    private val appStatus: AppStatus by inject(AppStatus::class.java)

    /**
     * Final, so subclasses can only override the single-argument onCreate; both overloads do the
     * same theme and status bar work.
     */
    final override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        themeHelper.applySavedTheme()
        // Assigning systemUiVisibility replaces all earlier flags with only the light status bar
        // flag.
        window.decorView.systemUiVisibility = SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        themeHelper.applySavedTheme()
        window.decorView.systemUiVisibility = SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    override fun onPause() {
        appStatus.apply {
            isVisible = false
            isActive = false
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        statsModule.logScreenByClass(javaClass)
        appStatus.isVisible = true
        // javaClass is the runtime subclass, so each screen logs under its own class; active is
        // true only while a UserDataFormActivity is resumed.
        appStatus.isActive = this is UserDataFormActivity
    }
}
