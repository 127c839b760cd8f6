/*
 * Declares ConfigProvider as an empty class with no members or state.
 */
package se.elvivel.android.repository

class ConfigProvider
