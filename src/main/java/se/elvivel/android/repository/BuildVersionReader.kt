/*
 * Declares BuildVersionReader, an empty class with no members or behaviour.
 */
package se.elvivel.android.repository

class BuildVersionReader
