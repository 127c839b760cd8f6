/*
 * Declares an empty class with no constructor parameters or members.
 */
package se.elvivel.android.repository

class StringPreferencesDelegate(
)
