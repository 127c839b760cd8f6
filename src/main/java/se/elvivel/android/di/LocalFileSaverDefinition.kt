package se.elvivel.android.di

import org.koin.android.ext.koin.a
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.file.LocalFileSaver
import se.elvivel.android.file.SupertextPath

/**
 * Koin factory for LocalFileSaver, combining a value from the scope's a() extension with
 * SupertextPath.
 */
internal class LocalFileSaverDefinition : Function2<Scope, ParametersHolder, LocalFileSaver> {
    override fun invoke(scope: Scope, defHolder: ParametersHolder): LocalFileSaver {
        // The first argument comes from a(), the second from get; keep this order to match the
        // constructor.
        return LocalFileSaver(
            scope.a(),
            scope.get<SupertextPath>()
        )
    }

    companion object {
        val instance: Function2<Scope, ParametersHolder, LocalFileSaver> = LocalFileSaverDefinition()
    }
}
