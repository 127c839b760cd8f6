/*
 * Resolves MessageActionViewModel through Koin against the activity's ViewModelStore. Calls that
 * share that store receive the instance already kept there rather than a fresh one. Dependencies
 * come from the Koin scope associated with the activity.
 */
package se.elvivel.android.ui.chatview

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class MessageActionViewModelLazyProvider(
    private val activity: ComponentActivity
): () -> MessageActionViewModel {

    @OptIn(KoinInternalApi::class)
    override fun invoke(): MessageActionViewModel {
        // With no qualifier and no parameters, Koin builds the default definition without
        // arguments.
        val qualifier: Qualifier? = null
        val extrasProducer: (() -> CreationExtras)? = null
        val parameters: ParametersDefinition? = null
        val viewModelStore = activity.viewModelStore
        // extrasProducer is null, so the activity's default creation extras are always the ones
        // passed on.
        val extras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
        val scope: Scope = activity.getKoinScope()
        return resolveViewModel(
            vmClass = MessageActionViewModel::class,
            viewModelStore = viewModelStore,
            extras = extras,
            qualifier = qualifier,
            scope = scope,
            parameters = parameters
        )
    }
}
