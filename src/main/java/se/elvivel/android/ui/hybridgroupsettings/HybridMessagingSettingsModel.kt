/*
 * Reads the default user country once, then collects the inbox chat flow and publishes each header
 * list together with that country through chatHeadersCountry. On each emission, matchingCount is
 * set to 9999999 when the count of headers with plausible phone numbers reaches that value, and to
 * null otherwise.
 */
package se.elvivel.android.ui.hybridgroupsettings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import se.elvivel.android.domain.Country
import se.elvivel.android.domain.chatheader.ChatHeader
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.HybridMessagingRepository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.librarycurrentuser.PhoneNumber

class HybridMessagingSettingsModel(
    private val messagingRepository: HybridMessagingRepository,
    resourceProvider: ResourceProvider,
    private val configSyncRepository: AppConfigSyncRepository,
) : ViewModel() {
    val chatHeadersState = MutableLiveData<String?>()
    val matchingCount = MutableLiveData<Int?>()
    val chatHeadersCountry = MutableLiveData<ChatHeadersCountry>()

    data class ChatHeadersCountry(val chatHeaders: List<ChatHeader>, val country: Country)

    init {
        viewModelScope.launch {
            val country = configSyncRepository.getDefaultUserCountry()
            // launchIn ties the collection to viewModelScope, so it stops when the ViewModel is
            // cleared. The country is fetched only before collection starts, so a later country
            // change is not reflected.
            messagingRepository.getInboxChats().map { chatHeaders ->
                matchingCount.value = if (chatHeaders
                        .filter { PhoneNumber.isPlausible(it.phoneNumber) }
                        .count() >= 9999999
                ) 9999999 else null
                chatHeadersCountry.value = ChatHeadersCountry(chatHeaders, country)
            }.launchIn(viewModelScope)
        }
    }
}
