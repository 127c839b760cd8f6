package se.elvivel.android.story

import androidx.lifecycle.Observer

/**
 * Adapts a one-argument function into a LiveData Observer and passes each changed value straight
 * through to it.
 */
internal class StoryViewerObserver(private val functionDelegate: Function1<@ParameterName(name = "data") Any?, Unit>) :
    Observer<Any?> {
    override fun onChanged(data: Any?) {
        functionDelegate.invoke(data)
    }
}
