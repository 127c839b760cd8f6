/*
 * Supplies the activity's GroupSettingsViewModel on demand: each call to this function object
 * looks it up in the activity's ViewModelStore, and Koin builds it from the activity's scope when
 * none is stored yet.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class GroupSettingsViewModelProvider(private val activity: ComponentActivity) : () -> Any {
    private val qualifier: Qualifier? = null
    private val extrasProducer: (() -> CreationExtras)? = null
    private val parameters: (() -> ParametersHolder)? = null

    override fun invoke(): Any {
        val viewModelStoreOwner = activity
        val viewModelStore = viewModelStoreOwner.viewModelStore
        // extrasProducer is always null here, so the activity's default creation extras are used
        // every time.
        val extras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
        val scope: Scope = activity.getKoinScope()
        // With a null key and null qualifier, repeated calls on the same activity return the
        // instance already held in its store.
        return getViewModel(GroupSettingsViewModel::class, viewModelStore, null, extras, qualifier, scope, parameters)
    }

}
