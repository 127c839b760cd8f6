/*
 * Hands out the MemberOptionViewModel from the groupmembers package, bound to the activity's
 * ViewModelStore: invoking this function object returns the stored instance, or has Koin create
 * one from the activity's scope when none exists.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import se.elvivel.android.ui.chatsettings.groupmembers.MemberOptionViewModel

class MemberOptionViewModelProvider(private val activity: ComponentActivity) : () -> Any {
    private val qualifier: Qualifier? = null
    private val extrasProducer: (() -> CreationExtras)? = null
    private val parameters: (() -> ParametersHolder)? = null

    override fun invoke(): Any {
        val viewModelStoreOwner = activity
        val viewModelStore = viewModelStoreOwner.viewModelStore
        // Because extrasProducer is fixed at null, the activity's default creation extras are
        // always passed on.
        val extras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
        val scope: Scope = activity.getKoinScope()
        // The qualifier and parameters stay null, so Koin resolves its plain definition, and the
        // null key makes repeated calls share one stored instance.
        return getViewModel(MemberOptionViewModel::class, viewModelStore, null, extras, qualifier, scope, parameters)
    }

}
