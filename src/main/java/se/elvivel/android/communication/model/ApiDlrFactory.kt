/*
 * Declares an empty class with no members or behaviour.
 */
package se.elvivel.android.communication.model

class ApiDlrFactory
