package se.elvivel.android.imagesviewer

import androidx.lifecycle.MutableLiveData

class ImageVisualizerBridge {
        val imageState = MutableLiveData<Boolean>()
        val imageEvent = MutableLiveData<Boolean>()
        /**
         * Starts false, and nothing in this class changes it.
         */
        var isVisible = false
        /** False while an image is zoomed, so the pager does not take the pan gestures. */
        val scrollEnabled = MutableLiveData<Boolean>()
        /** Whether the pages' overlays (title, bottom bar) are shown or hidden. */
        val liveData = MutableLiveData<ImagesVisualizerState?>()
    }

enum class ImagesVisualizerState { SHOW, HIDE }
