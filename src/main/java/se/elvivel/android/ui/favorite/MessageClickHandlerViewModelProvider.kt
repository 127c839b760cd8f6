/*
 * Looks up a MessageClickHandlerViewModel through Koin in the fragment's Koin scope. The instance
 * is held in the ViewModelStore of the owner that ownerProducer supplies.
 */
package se.elvivel.android.ui.favorite

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import se.elvivel.android.ui.chatview.MessageClickHandlerViewModel

class MessageClickHandlerViewModelProvider(
        private val fragment: Fragment, 
        private val ownerProducer: () -> ViewModelStoreOwner
   ) : () -> MessageClickHandlerViewModel
   {

    // These are always null, so the lookup has no qualifier, uses the fragment's default creation
    // extras and passes no parameters.
    private val qualifier: Qualifier? = null
    private val extrasProducer: (() -> CreationExtras)? = null
         private val parametersProducer: (() -> ParametersHolder)? = null
    
    override fun invoke(): MessageClickHandlerViewModel {
        // ownerProducer is called on each invoke, so the owner is picked at call time; the key
        // argument is null.
        return getViewModel(
                MessageClickHandlerViewModel::class,
                ownerProducer().viewModelStore,
                null,
                extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras,
                qualifier,
                fragment.getKoinScope(),
                parametersProducer
        )
    }
   }
