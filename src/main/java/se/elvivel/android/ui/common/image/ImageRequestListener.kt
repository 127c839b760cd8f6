package se.elvivel.android.ui.common.image

/**
 * Observe callbacks to see if view is loaded.
 */
interface ImageRequestListener {
    fun onReady()
    /**
     * Receives the exception that made the load fail.
     */
    fun onFailed(exception: Exception)
}
