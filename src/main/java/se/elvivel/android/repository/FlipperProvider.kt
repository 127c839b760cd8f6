package se.elvivel.android.repository

/**
 * Has no constructor parameters, so instances carry no state.
 */
class FlipperProvider {
    /**
     * The Flipper debugging client is not part of this build, so there is nothing to start.
     */
    fun init() = Unit
}
