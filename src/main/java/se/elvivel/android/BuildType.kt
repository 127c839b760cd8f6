/*
 * Enum of build types; Supertext is its only constant and BuildValues switches on it.
 */
package se.elvivel.android

enum class BuildType {
    Supertext
}
