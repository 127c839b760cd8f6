/*
 * Koin factory that creates a CreateStoryViewModel, supplying the StickerRepository and
 * SupertextPath found in the resolving scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.repository.StickerRepository
import se.elvivel.android.ui.stories.create.CreateStoryViewModel

internal class CreateStoryViewModelDefinition : Function2<Scope, ParametersHolder, CreateStoryViewModel> {
    override fun invoke(scope: Scope, defHolder: ParametersHolder): CreateStoryViewModel {
        return CreateStoryViewModel(scope.get<StickerRepository>(), scope.get<SupertextPath>())
    }

    companion object {
        /**
         * The factory keeps no state, so this single instance can serve every lookup, while invoke
         * returns a new view model each time it runs.
         */
        val instance: Function2<Scope, ParametersHolder, CreateStoryViewModel> = CreateStoryViewModelDefinition()
    }
}
