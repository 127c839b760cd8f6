/*
 * An open MutableLiveData type whose values are Event wrappers.
 */
package se.mitarix.utils.livedata

import androidx.lifecycle.MutableLiveData

open class MutableEventLiveData<T> : MutableLiveData<Event<T>>()
