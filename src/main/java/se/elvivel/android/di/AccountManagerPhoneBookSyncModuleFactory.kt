package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.phonebook.AccountManagerPhoneBookSyncModule

@Suppress("ClassName", "SpellCheckingInspection")
internal object AccountManagerPhoneBookSyncModuleFactory : Function2<Scope, ParametersHolder, AccountManagerPhoneBookSyncModule> {
    override fun invoke(p1: Scope, p2: ParametersHolder): AccountManagerPhoneBookSyncModule {
        // The application comes from androidApplication(), and the two get() calls resolve by constructor
        // parameter type, failing if unregistered.
        return AccountManagerPhoneBookSyncModule(p1.androidApplication(), p1.get(), p1.get())
    }
}
