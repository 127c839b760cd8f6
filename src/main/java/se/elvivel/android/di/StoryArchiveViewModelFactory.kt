/*
 * Builds a StoryArchiveViewModel from one scope-resolved dependency, ignoring the parameter
 * holder.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.story.StoryArchiveViewModel

internal object StoryArchiveViewModelFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameterSet: ParametersHolder) = StoryArchiveViewModel(scope.get())
}
