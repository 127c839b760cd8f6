/*
 * The Koin recipe for RemindersViewModel, whose five constructor dependencies are each resolved
 * from the calling scope by get().
 */
package se.elvivel.android.di

import org.koin.core.definition.Definition
import se.elvivel.android.ui.reminder.RemindersViewModel

val RemindersViewModelDefinition: Definition<RemindersViewModel> = {
    RemindersViewModel(
        remindersModule = get(),
        featureGate = get(),
        repository = get(),
        actionMenuFactory = get(),
        appSp = get(),
    )
}
