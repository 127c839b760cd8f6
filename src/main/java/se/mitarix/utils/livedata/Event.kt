package se.mitarix.utils.livedata

/**
 * Wraps a value posted through LiveData so that it is handled only once.
 * [hasBeenHandled] is set the first time the content is taken.
 */
class Event<out T>(val content: T) {
    /**
     * Public and writable, so an observer can check or set it without taking the content.
     */
    var hasBeenHandled = false

    /**
     * Returns the content and marks it as handled, or null if it was already handled.
     */
    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            // The flag is set before returning, so any later call gets null, even from another
            // observer of the same event.
            hasBeenHandled = true
            content
        }
    }
}
