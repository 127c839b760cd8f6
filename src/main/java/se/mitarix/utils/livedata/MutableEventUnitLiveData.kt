/*
 * Event LiveData fixed to Unit, for signals that carry no payload.
 */
package se.mitarix.utils.livedata

class MutableEventUnitLiveData : MutableEventLiveData<Unit>()
