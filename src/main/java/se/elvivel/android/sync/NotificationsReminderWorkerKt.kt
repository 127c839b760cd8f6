/*
 * Declares a compile-time constant holding the preference key for the message-reminder enabled
 * flag.
 */
package se.elvivel.android.sync

const val PREF_MESSAGE_REMINDER_ENABLED = "message_remind_enabled"
