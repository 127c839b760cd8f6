/*
 * Wires WsActionManager from twenty Koin lookups: nineteen resolved by parameter type alone and a
 * final one chosen through a named qualifier.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.StringQualifier
import org.koin.core.scope.Scope
import se.elvivel.android.app.WsActionManager

internal object WsActionManagerDefinition : Function2<Scope, ParametersHolder, WsActionManager> {
    override operator fun invoke(
        scope: Scope,
        defParams: ParametersHolder
    ): WsActionManager {
        // The last argument uses a StringQualifier, so Koin picks the definition registered under
        // that name even if other definitions of the same type exist; every other lookup needs an
        // unqualified definition of its type.
        return WsActionManager(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(StringQualifier("supertext_gson"))
        )
    }
}
