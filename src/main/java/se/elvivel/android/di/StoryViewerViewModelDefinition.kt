/*
 * Koin factory for StoryViewerViewModel that supplies the stories repository, the CurrentUser and
 * a resource provider, all looked up in the calling scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StoriesRepository
import se.elvivel.android.story.StoryViewerViewModel
import se.elvivel.librarycurrentuser.CurrentUser

internal class StoryViewerViewModelDefinition : Function2<Scope, ParametersHolder, StoryViewerViewModel> {
    override fun invoke(scope: Scope, defHolder: ParametersHolder): StoryViewerViewModel {
        // CurrentUser is taken from the scope just like the repositories, so the view model gets
        // whatever CurrentUser instance that scope provides.
        return StoryViewerViewModel(scope.get<StoriesRepository>(), scope.get<CurrentUser>(), scope.get<ResourceProvider>())
    }

    companion object {
        val instance: Function2<Scope, ParametersHolder, StoryViewerViewModel> = StoryViewerViewModelDefinition()
    }
}
