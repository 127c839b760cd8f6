package se.elvivel.android.ui.appsettings.help

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Each click posts Unit. postValue delivers on the main thread, and several posts before delivery
 * collapse into one.
 */
class HelpAppSettingsViewModel: ViewModel() {
    val appInfoEvent = MutableLiveData<Unit>()
    val routeEvent = MutableLiveData<Unit>()
    val privacyPolicyEvent = MutableLiveData<Unit>()
    val contactSupportEvent = MutableLiveData<Unit>()

    fun onAppInfo() {
        appInfoEvent.postValue(Unit)
    }

    fun onFaq() {
        routeEvent.postValue(Unit)
    }

    fun onPrivacyPolicy() {
        privacyPolicyEvent.postValue(Unit)
    }

    fun onContactSupport() {
        contactSupportEvent.postValue(Unit)
    }
}
