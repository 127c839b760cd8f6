/*
 * Creates PhonebookChatsSyncHelper from the Koin Application context plus one further dependency
 * looked up by its declared type.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.phonebook.PhonebookChatsSyncHelper

internal object PhonebookChatsSyncHelperDefinition : Function2<Scope, ParametersHolder, PhonebookChatsSyncHelper> {
    override operator fun invoke(
        scope: Scope,
        defParams: ParametersHolder
    ): PhonebookChatsSyncHelper {
        // Arguments are evaluated left to right, so a missing Android context fails before the
        // second lookup runs.
        return PhonebookChatsSyncHelper(scope.androidApplication(), scope.get())
    }
}
