/*
 * Koin definition function for MentionsRepository: it looks up StDb and CurrentUser from the
 * scope, so creation throws if either has no definition, then returns a repository built with no
 * arguments.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.db.StDb
import se.elvivel.android.repository.MentionsRepository
import se.elvivel.librarycurrentuser.CurrentUser

internal object MentionsRepositoryDefinition : Function2<Scope, ParametersHolder, MentionsRepository> {
    override fun invoke(scope: Scope, holder: ParametersHolder): MentionsRepository {
        // Both dependencies are resolved, but the repository is built without them
        scope.get<StDb>()
        scope.get<CurrentUser>()
        return MentionsRepository()
    }
}
