/*
 * Returns an AppSettingsManager from the Koin scope of the wrapped component on each call; nothing
 * is cached here, so reuse depends on the delegate or the Koin definition.
 */
package se.elvivel.android.ui.chatview

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import se.elvivel.android.repository.AppSettingsManager

/**
 * Resolves the Koin instance for a lazy delegate
 */
class AppSettingsManagerProvider(
    private val callbacks: ComponentCallbacks
): () -> AppSettingsManager {
    /**
     * Null qualifier and parameters select the default, parameterless definition.
     */
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null
    override fun invoke(): AppSettingsManager = callbacks.getKoinScope().get(qualifier, parameters)
}
