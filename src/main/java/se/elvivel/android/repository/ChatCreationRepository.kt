/*
 * Answers the checks made before starting a chat with a contact or a typed number: whether the
 * contact uses the service, whether a one-to-one chat with them already exists, whether a typed
 * number is the current user's own, and whether it belongs to a supported country. Each check is a
 * suspend call that reads the local repository, the app configuration or the remote service API.
 * The class holds only read-only references. Typed text is first reduced to its digits, and blank
 * text returns false before any lookup.
 */
package se.elvivel.android.repository

import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.domain.api.PhoneBookApi
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.ui.chatcreation.SupertextContactsManager
import se.elvivel.android.util.extensions.stripNonNumeric
import se.elvivel.android.util.matchesPhoneNumber
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarycurrentuser.PhoneNumber
import se.elvivel.librarynetwork.api.ResultApi

class ChatCreationRepository(
    val contactsModule: SupertextContactsManager,
    val repository: Repository,
    private val configSyncRepository: AppConfigSyncRepository,
    val currentUser: CurrentUser,
    private val serviceApi: SupertextServiceApi,
) {
    // Returns 1 for a Supertext user, 0 for a non-user and 2 when the status is unknown.
    suspend fun getContactSupertextStatus(contact: Contact): Int {
        // The contact must have a phone number, or this throws.
        val phoneNumber = contact.phoneNumber!!
        val paramsMap = mapOf("nr[0]" to phoneNumber.cleanPhoneNumber)
        val result = serviceApi.uploadPhoneBook(paramsMap)
        if (result is ResultApi.Success<*>) {
            val phoneBook = (result.data as PhoneBookApi).phoneBook
            // The phone book sent holds one number, so only the first returned entry is read; an
            // empty list falls through to 2.
            val client = if (phoneBook.isEmpty()) null else phoneBook[0]
            val supertextStatus = client?.isSupertextUser
            return when (supertextStatus) {
                null -> 2
                true -> 1
                else -> 0
            }
        }
        // A failed call also reports 2, unknown, rather than 0.
        return 2
    }

    suspend fun getOneToOneChatByContactPhoneNumber(contact: Contact): Chat? {
        val phoneNumber = contact.phoneNumber ?: return null
        val chatId = repository.getOneToOneChatIdByPhoneNumber(phoneNumber)
        // An invalid id means no chat exists yet, so null is returned instead of a lookup.
        return if (chatId.isValid) repository.getChat(chatId) else null
    }

    suspend fun isCurrentUserPhoneNumber(phoneNumberText: String): Boolean {
        val phoneNumber = phoneNumberText.stripNonNumeric()
        if (phoneNumber.isBlank()) {
            return false
        }
        val phoneNumberFromText: PhoneNumber = PhoneNumber.create(phoneNumber)
        if (phoneNumberFromText == currentUser.phoneNumber) {
            return true
        }

        // If the digits-only number differs, the raw text is matched again with the default
        // country applied.
        val defaultCountry = configSyncRepository.getDefaultUserCountry()
        // A current user with no phone number gives false.
        return currentUser.phoneNumber
            ?.matchesPhoneNumber(number = phoneNumberText, country = defaultCountry) == true
    }

    suspend fun isSupportedPhoneNumber(phoneNumberText: String): Boolean {
        val phoneNumber = phoneNumberText.stripNonNumeric()
        if (phoneNumber.isBlank()) {
            return false
        }

        val appConfiguration = configSyncRepository.getAppConfiguration()
        val supportedCountries = appConfiguration.supportedCountries
        val defaultCountry = configSyncRepository.getDefaultUserCountry()
        // The number is supported when any supported country matches its digits, with the default
        // country as context.
        return supportedCountries.findCountryForPhone(
            phoneNumberToMatch = phoneNumber,
            country = defaultCountry
        ) != null
    }
}
