package se.elvivel.android.ui.appsettings.help

import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.MutableEventLiveData
import androidx.lifecycle.ViewModel

/**
 * Each click posts an Event of Unit. postValue delivers on the main thread, and several posts before delivery
 * collapse into one.
 */
class HelpAppSettingsViewModel: ViewModel() {
    val appInfoEvent = MutableEventLiveData<Unit>()
    val faqEvent = MutableEventLiveData<Unit>()
    val privacyPolicyEvent = MutableEventLiveData<Unit>()
    val contactSupportEvent = MutableEventLiveData<Unit>()

    fun onAppInfo() {
        appInfoEvent.postValue(Event(Unit))
    }

    fun onFaq() {
        faqEvent.postValue(Event(Unit))
    }

    fun onPrivacyPolicy() {
        privacyPolicyEvent.postValue(Event(Unit))
    }

    fun onContactSupport() {
        contactSupportEvent.postValue(Event(Unit))
    }
}
