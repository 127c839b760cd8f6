/*
 * Links each chat that has a phone number to the matching device contact by storing the contact's
 * id and display name through the chat DAO, or clears the link when no usable match is found. The
 * helper is its own coroutine scope on the IO dispatcher, so both sync methods launch work and
 * return at once. Each run reads the default user country from the config repository and passes it
 * with the number to a private Context extension that walks the contacts phone table. The result
 * of that lookup decides between setContact and clearContact. Without the READ_CONTACTS permission
 * the lookup returns null, so every synced chat gets its contact cleared.
 */
package se.elvivel.android.phonebook

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds
import android.provider.ContactsContract.CommonDataKinds.Phone

import androidx.annotation.RequiresPermission

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

import se.mitarix.utils.keepDigitsAndDots
import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.domain.Country
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.util.formatAlternative
import se.elvivel.android.util.formatPhoneNumber
import se.elvivel.android.util.normalizePhoneNumber
import se.elvivel.librarycurrentuser.PhoneNumber
import se.elvivel.librarycurrentuser.hasText

class PhonebookChatsSyncHelper(
    context: Application,
    private val appConfigRepository: AppConfigSyncRepository
) : CoroutineScope {

    /**
     * Get contact name for [number].
     *
     * Id and name is returned
     */
    @RequiresPermission(
        anyOf = [
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
        ]
    )
    /**
     * Queries every row of the phone table with no selection and stops at the first row whose
     * stored number, passed through keepDigitsAndDots, equals one of the candidate strings. A row
     * counts only if its id is non-null and its name is non-null with text. If the first matching
     * row fails that check, the method returns null and does not look at later rows.
     */
    private fun Context.findContactForNumber(
        number: PhoneNumber,
        defaultUserCountry: Country
    ): Pair<Long, String>? {
        // Only READ_CONTACTS is checked here, so a caller holding just WRITE_CONTACTS skips the
        // query and gets null.
        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

            val uri: Uri = Phone.CONTENT_URI

            // querying contact data store
            val phones = contentResolver.query(
                uri, arrayOf(
                    CommonDataKinds.Phone.CONTACT_ID,
                    CommonDataKinds.Phone.DISPLAY_NAME,
                    CommonDataKinds.Phone.NUMBER
                ), null, null, null
            )
            // There are three candidates: the country-normalized number, the country's alternative
            // format (used exactly as formatAlternative returns it), and the raw clean number. The
            // first and third are reduced with keepDigitsAndDots like the stored value.
            val phoneNumbersToCompare = listOf(
                normalizePhoneNumber(
                    number.cleanPhoneNumber,
                    defaultUserCountry,
                    true
                ).keepDigitsAndDots(),
                // If user stored as "070 - 123 45 67" instead in phonebook we want to check for that too
                number.formatAlternative(defaultUserCountry),
                number.cleanPhoneNumber.keepDigitsAndDots(),
            )
            while (phones != null && phones.moveToNext()) {
                // get the result based on column index

                val number = phones.getString(phones.getColumnIndex(CommonDataKinds.Phone.NUMBER))

                // A null stored number is compared as an empty string, so it matches only if one
                // of the candidates is empty.
                if (phoneNumbersToCompare.contains(if (number != null) number.keepDigitsAndDots() else "")) {

                    val idColumn = phones.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID)
                    val contactId = if (phones.isNull(idColumn)) {
                        null
                    } else {
                        phones.getLong(idColumn)
                    }

                    val nameColumn = phones.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME)
                    val name = if (phones.isNull(nameColumn)) {
                        null
                    } else {
                        phones.getString(nameColumn)
                    }
                    // The return below leaves the loop, so the close after the loop would not run
                    // on this path.
                    phones.close()
                    return if (contactId == null || name == null || !name.hasText()) null else Pair(
                        contactId,
                        name
                    )
                }
            }
            // closing connection
            phones?.close()
        }
        return null
    }

    /**
     * Keeps the Application passed to the constructor. Launched coroutines use it as the receiver
     * for the contacts lookup.
     */
    private val context: Context = context

    /**
     * Every launch becomes a child of this single Job, and nothing in this class cancels it.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + Job()

    /**
     * Formats the number with the default user country loaded from the repository. Because that
     * load is a suspend call, this function suspends as well.
     */
    suspend fun getPhoneNumberToUseInContactApp(number: PhoneNumber): String {
        val country: Country = appConfigRepository.getDefaultUserCountry()
        return number.formatPhoneNumber(country)
    }

    /**
     * Returns at once; the sync runs in the background. Each chat with a phone number is either linked to its matching
     * contact or has its contact cleared, so renamed or deleted phonebook entries do not stay
     * linked.
     */
    fun syncAllChatsWithLocalContacts() {
        // Chats with a null phone number are skipped and keep their current contact link. Each
        // remaining chat runs its own full scan of the contacts table.
        launch {
            val country: Country = appConfigRepository.getDefaultUserCountry()
            val chats: List<ChatDbEntity> = appConfigRepository.appDatabase.chatDao().getAllChats()

            chats.forEach { chat ->
                val number = PhoneNumber.create(chat.phoneNumber ?: return@forEach) // TODO This may return null according to type. Will it?

                val contact: Pair<Long, String>? = context.findContactForNumber(number, country)
                if (contact != null) {
                    appConfigRepository.appDatabase.chatDao()
                        .setChatContact(chat.chatId, contact.first, contact.second)
                } else {
                    appConfigRepository.appDatabase.chatDao().clearChatContact(chat.chatId)
                }
            }
        }
    }

    fun syncSingleChatWithLocalContacts(chat: Chat) {
        // Numbers that fail the plausibility check return before launching, and the chat's stored
        // contact stays as it is.
        if (!PhoneNumber.isPlausible(chat.phoneNumber)) {
            return
        }

        launch {
            val country: Country = appConfigRepository.getDefaultUserCountry()
            val number = chat.phoneNumber!!

            val contact: Pair<Long, String>? = context.findContactForNumber(number, country)
            if (contact != null) {
                // Uses chat.id.value as the DAO key, the same key the full sync reads from
                // ChatDbEntity.chatId.
                appConfigRepository.appDatabase.chatDao().setChatContact(chat.id.value, contact.first, contact.second)
            } else {
                appConfigRepository.appDatabase.chatDao().clearChatContact(chat.id.value)
            }
        }
    }
}
