/*
 * Returns the FeatureGate from the Koin scope of the wrapped component on each call; any reuse of
 * one instance comes from the delegate or the Koin definition.
 */
package se.elvivel.android.ui.chatview

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import se.elvivel.android.app.FeatureGate

/**
 * Resolves the Koin instance for a lazy delegate
 */
class FeatureGateProvider(
    private val callbacks: ComponentCallbacks
): () -> FeatureGate {
    /**
     * Left null, so the unqualified, parameterless definition is used.
     */
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null
    override fun invoke(): FeatureGate = callbacks.getKoinScope().get(qualifier, parameters)
}
