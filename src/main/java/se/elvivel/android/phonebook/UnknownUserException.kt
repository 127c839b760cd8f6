package se.elvivel.android.phonebook

/**
 * Thrown when a user is encountered that is not known yet.
 */
class UnknownUserException : Exception()
