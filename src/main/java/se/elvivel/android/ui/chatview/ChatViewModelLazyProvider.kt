/*
 * Resolves ChatViewModel through Koin against the activity's ViewModelStore, so calls that share
 * that store get back the instance it already holds instead of a new one. The activity's Koin
 * scope supplies the dependencies needed to construct it.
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

class ChatViewModelLazyProvider(
    private val activity: ComponentActivity
): () -> ChatViewModel {

    @OptIn(KoinInternalApi::class)
    override fun invoke(): ChatViewModel {
        // All three stay null, so the unqualified definition is built with no injected parameters.
        val qualifier: Qualifier? = null
        val extrasProducer: (() -> CreationExtras)? = null
        val parameters: ParametersDefinition? = null
        val viewModelStore = activity.viewModelStore
        // Because extrasProducer is null, this always falls back to the activity's default
        // creation extras.
        val extras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
        val scope: Scope = activity.getKoinScope()
        return resolveViewModel(
            vmClass = ChatViewModel::class,
            viewModelStore = viewModelStore,
            extras = extras,
            qualifier = qualifier,
            scope = scope,
            parameters = parameters
        )
    }
}
