/*
 * Supplies Koin with an ActionMenuChatFactory, filling its single constructor argument with the
 * instance of that type resolved from the calling scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.ui.chatview.ActionMenuChatFactory

internal object ActionMenuChatFactoryDefinition : Function2<Scope, ParametersHolder, ActionMenuChatFactory> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ActionMenuChatFactory = ActionMenuChatFactory(
        scope.get()
    )
}
