package se.elvivel.android.repository

/**
 * Has no members or constructor parameters, so instances carry no state.
 */
class FlipperProvider
