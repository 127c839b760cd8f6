/*
 * Declares an empty class whose companion object holds no constants.
 */
package se.elvivel.android.phonebook

class SyncAdapterConstants {
    companion object
}
