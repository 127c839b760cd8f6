/*
 * Resolves MessageClickHandlerViewModel through Koin against the activity's ViewModelStore. A
 * second call on the same store therefore returns the stored instance instead of creating another.
 * Its dependencies are resolved from the activity's Koin scope.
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

class MessageClickHandlerViewModelLazyProvider(
    private val activity: ComponentActivity
): () -> MessageClickHandlerViewModel {

    @OptIn(KoinInternalApi::class)
    override fun invoke(): MessageClickHandlerViewModel {
        // All three are fixed null, so the unqualified definition is used and nothing is injected
        // as a parameter.
        val qualifier: Qualifier? = null
        val extrasProducer: (() -> CreationExtras)? = null
        val parameters: ParametersDefinition? = null
        val viewModelStore = activity.viewModelStore
        // No extras producer is set, so the activity's default creation extras are used.
        val extras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
        val scope: Scope = activity.getKoinScope()
        return resolveViewModel(
            vmClass = MessageClickHandlerViewModel::class,
            viewModelStore = viewModelStore,
            extras = extras,
            qualifier = qualifier,
            scope = scope,
            parameters = parameters
        )
    }
}
