/*
 * Gives classes outside Koin access to the injected RemindersModule.
 */
package se.elvivel.android.ui.reminder

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ReminderReceiverController: KoinComponent {
    val remindersModule: RemindersModule by inject()
}
