/*
 * Supplies Koin with an EmojiManager whose only constructor argument is the Android application
 * registered with Koin.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.app.EmojiManager

internal object EmojiManagerDefinition : Function2<Scope, ParametersHolder, EmojiManager> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): EmojiManager = EmojiManager(
        scope.androidApplication()
    )
}
