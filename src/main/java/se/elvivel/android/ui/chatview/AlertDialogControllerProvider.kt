/*
 * Returns an AlertDialogController from the Koin scope of the wrapped component on each call, so a
 * lazy delegate can do the lookup only when the value is first used.
 */
package se.elvivel.android.ui.chatview

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import se.elvivel.android.repository.AlertDialogController

/**
 * Resolves the Koin instance for a lazy delegate
 */
class AlertDialogControllerProvider(
    private val callbacks: ComponentCallbacks
): () -> AlertDialogController {
    /**
     * Both stay null, so the unqualified definition is resolved with no parameters.
     */
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null
    override fun invoke(): AlertDialogController = callbacks.getKoinScope().get(qualifier, parameters)
}
