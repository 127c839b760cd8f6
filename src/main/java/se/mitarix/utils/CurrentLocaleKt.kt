/*
 * Declares an empty class with no members or behaviour.
 */
package se.mitarix.utils

class CurrentLocaleKt {
}
