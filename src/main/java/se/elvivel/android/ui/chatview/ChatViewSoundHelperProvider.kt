/*
 * Returns a ChatViewSoundHelper from the Koin scope of the wrapped component on each call, so a
 * lazy delegate can defer the lookup until first use.
 */
package se.elvivel.android.ui.chatview

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the Koin instance for a lazy delegate
 */
class ChatViewSoundHelperProvider(
    private val callbacks: ComponentCallbacks
): () -> ChatViewSoundHelper {
    /**
     * Null qualifier and parameters select the default definition.
     */
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null
    override fun invoke(): ChatViewSoundHelper = callbacks.getKoinScope().get(qualifier, parameters)
}
