/*
 * Supplies a ContactsSelectionViewModel, whose constructor takes no dependencies, so nothing is
 * resolved from the scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.ui.chatcreation.userselection.ContactsSelectionViewModel

internal val contactsSelectionViewModelFactory = { scope: Scope, params: ParametersHolder ->
    ContactsSelectionViewModel()
}
