/*
 * Builds an AppShortcutManager for Koin from the Android application, dependencies resolved by
 * type, and the main DAO of the StDb database.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.db.StDb
import se.elvivel.android.ui.shortcuts.AppShortcutManager

internal object AppShortcutManagerDefinition : Function2<Scope, ParametersHolder, AppShortcutManager> {
    /**
     * The DAO comes from the resolved StDb, so StDb must be registered for this to succeed.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): AppShortcutManager = AppShortcutManager(
        scope.androidApplication(),
        scope.get(),
        scope.get<StDb>().mainDao,
        scope.get()
    )
}
