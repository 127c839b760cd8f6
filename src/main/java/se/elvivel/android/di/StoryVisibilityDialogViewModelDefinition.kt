/*
 * Creates a StoryVisibilityDialogViewModel for Koin from AppSP, the SupertextContactsManager and a
 * resource provider, all resolved from the calling scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.mitarix.utils.AppSP
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.chatcreation.SupertextContactsManager
import se.elvivel.android.ui.stories.create.StoryVisibilityDialogViewModel

internal class StoryVisibilityDialogViewModelDefinition : Function2<Scope, ParametersHolder, StoryVisibilityDialogViewModel> {
    override fun invoke(scope: Scope, defHolder: ParametersHolder): StoryVisibilityDialogViewModel {
        // AppSP is the first constructor argument here, unlike in the community search and read
        // mode factories where it comes last, so the get order starts with it.
        return StoryVisibilityDialogViewModel(scope.get<AppSP>(), scope.get<SupertextContactsManager>(), scope.get<ResourceProvider>())
    }

    companion object {
        val instance: Function2<Scope, ParametersHolder, StoryVisibilityDialogViewModel> = StoryVisibilityDialogViewModelDefinition()
    }
}
