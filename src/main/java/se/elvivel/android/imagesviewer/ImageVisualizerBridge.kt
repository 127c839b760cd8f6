package se.elvivel.android.imagesviewer

import androidx.lifecycle.MutableLiveData

class ImageVisualizerBridge {
        val imageState = MutableLiveData<Any?>()
        val imageEvent = MutableLiveData<Any?>()
        /**
         * Starts false, and nothing in this class changes it.
         */
        var isVisible = false
    }
