/*
 * Supplies a ViewLocationViewModel, whose constructor takes no arguments, so nothing is looked up
 * in the scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.ui.chatview.location.ViewLocationViewModel

internal val viewLocationViewModelFactory = { scope: Scope, params: ParametersHolder ->
    ViewLocationViewModel()
}
