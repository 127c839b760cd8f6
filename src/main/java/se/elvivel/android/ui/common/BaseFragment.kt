/*
 * Base fragment that logs each resumed screen under its runtime class through an injected
 * StatsModule.
 */
package se.elvivel.android.ui.common

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import org.koin.java.KoinJavaComponent.inject
import se.elvivel.android.repository.StatsModule

abstract class BaseFragment(@LayoutRes contentLayout: Int) : Fragment(contentLayout) {

    private val statsModule: StatsModule by inject(StatsModule::class.java)

    val trackingEnabled: Boolean = true

    override fun onResume() {
        super.onResume()
        // Skips logging while detached from an activity; trackingEnabled is always true as
        // declared.
        if (!trackingEnabled || activity == null) return
        statsModule.logScreenByClass(javaClass)
    }
}
