package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.file.LocalFileSaver
import se.elvivel.android.file.SupertextPath

/**
 * Koin factory for LocalFileSaver, combining the application from the scope with
 * SupertextPath.
 */
internal class LocalFileSaverDefinition : Function2<Scope, ParametersHolder, LocalFileSaver> {
    override fun invoke(scope: Scope, defHolder: ParametersHolder): LocalFileSaver {
        // The first argument comes from androidApplication(), the second from get; keep this order to match the
        // constructor.
        return LocalFileSaver(
            scope.androidApplication(),
            scope.get<SupertextPath>()
        )
    }

    companion object {
        val instance: Function2<Scope, ParametersHolder, LocalFileSaver> = LocalFileSaverDefinition()
    }
}
