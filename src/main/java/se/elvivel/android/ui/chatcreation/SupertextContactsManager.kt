/*
 * Gathers contacts from three sources: one-to-one chat users stored in StDb, a cache of phone book
 * contacts in StDb, and the device's ContactsContract provider. Phone book numbers are checked
 * with the server through uploadPhoneBook. getAllContactsFlow first emits the database view, then
 * reads the phone book, uploads its numbers, merges the reply, emits again and rewrites the cache;
 * getAllContacts returns only the database view. cachePhonebookContacts and
 * getCachedPhonebookContacts must keep the same column mapping. The preference
 * last_contact_update_timestamp lets preCacheNewPhonebookContacts read only contacts changed since
 * the last phone book read.
 */
package se.elvivel.android.ui.chatcreation

import android.app.Application
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import se.mitarix.utils.AppSP
import se.mitarix.utils.keepDigitsAndDots
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.db.StDb
import se.elvivel.android.db.entity.ContactDbEntity
import se.elvivel.android.domain.Country
import se.elvivel.android.domain.api.PhoneBookApi
import se.elvivel.android.domain.api.PhoneClient
import se.elvivel.android.domain.chat.BlockedStatus
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.domain.contact.ContactBuilder
import se.elvivel.android.domain.user.User
import se.elvivel.android.domain.user.UserBuilder
import se.elvivel.android.permission.PermissionUtil
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.util.Logcat
import se.elvivel.android.util.formatAlternative
import se.elvivel.android.util.formatDisplay
import se.elvivel.android.util.matchesPhoneNumber
import se.elvivel.android.util.normalizePhoneNumber
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarycurrentuser.PhoneNumber
import se.elvivel.librarynetwork.api.ResultApi

class SupertextContactsManager(
    private val context: Application,
    private val db: StDb,
    private val appSp: AppSP,
    private val serviceApi: SupertextServiceApi,
    private val configSyncRepository: AppConfigSyncRepository,
    private val currentUser: CurrentUser
) : CoroutineScope {
    /**
     * Work launched by preCacheNewPhonebookContacts runs on the IO dispatcher under this one Job.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + Job()

    /**
     * Returns contacts keyed by display name, taken from the database only; with both flags false
     * the result is empty. When a key is present in both sources, the one-to-one chat contact wins
     * because its map is put last.
     */
    suspend fun getAllContacts(
        useCachedContacts: Boolean,
        useChatUsers: Boolean
    ): Map<String, Contact> {
        val oneToOneContacts = if (useChatUsers) getOneToOneChatsContacts() else hashMapOf()
        val phonebookContacts = if (useCachedContacts) getCachedPhonebookContacts(oneToOneContacts) else hashMapOf()

        val contacts = hashMapOf<String, Contact>().apply {
            putAll(phonebookContacts)
            putAll(oneToOneContacts)
        }

        // Keeps entries for which isInvalidForCountry is true, that is contacts without a phone
        // number or whose number does not match the current user's number. The default country is
        // read again for each entry.
        return contacts.filter {
            val defaultCountry = configSyncRepository.getDefaultUserCountry()
            isInvalidForCountry(it, defaultCountry)
        }
    }

    /**
     * Parameter order is the reverse of getAllContacts. The flow emits at most two Success values:
     * the database view at once, then the server-checked phone book view. On a network error it
     * can emit FirstTimeNoCachedContactsException instead of the second value.
     */
    fun getAllContactsFlow(
        useChatUsers: Boolean,
        useCachedContacts: Boolean
    ): Flow<ContactsFlowResponse> = flow {
        val defaultCountry = configSyncRepository.getDefaultUserCountry()
        // One-to-one chat contacts are read whatever the value of useChatUsers. Here useChatUsers
        // only decides whether the phone book is read and how countries are resolved.
        val oneToOneContacts = getOneToOneChatsContacts()
        val firstTimePhonebookContacts = if (useCachedContacts) getCachedPhonebookContacts(oneToOneContacts) else hashMapOf()

        // Unlike getAllContacts, a cached phone book entry wins over a one-to-one contact with the
        // same display name, since the phone book map is put last.
        val firstTimeContacts = hashMapOf<String, Contact>().apply {
            putAll(oneToOneContacts)
            putAll(firstTimePhonebookContacts)
        }

        val firstTimeValidContacts = firstTimeContacts.filter {
            isInvalidForCountry(it, defaultCountry)
        }

        emit(ContactsFlowResponse.Success(contacts = firstTimeValidContacts))

        // A collector that cancels during this one-second pause stops the flow before any phone
        // book query or upload happens.
        delay(1000L)

        // if we don't want to always sync and already have cached contacts, return
        if (!useChatUsers && firstTimePhonebookContacts.values.isNotEmpty()) return@flow

        // Timestamp 0 reads every matching phone book row, not only recent changes, and also
        // rewrites last_contact_update_timestamp with the newest row time. With useChatUsers true,
        // each number's country is resolved from the number itself.
        val rawPhonebookContacts =
            if (useCachedContacts) queryAllContactsFromPhonebook(firstTimeValidContacts, useChatUsers, 0L)
            else hashMapOf()

        // return if contacts are empty
        if (rawPhonebookContacts.values.isEmpty()) return@flow

        // All queried numbers go to the server in one request. Only Success and NetworkError are
        // handled; any other result ends the flow without another emission.
        when (val criptedApiResponse = buildPhoneNumberRequest(contacts = rawPhonebookContacts.values)) {
            is ResultApi.Success<*> -> {
                val serverPhonebookContacts = mergeServerContacts(criptedApiResponse, rawPhonebookContacts)

                val allContacts = hashMapOf<String, Contact>().apply {
                    putAll(oneToOneContacts)
                    putAll(serverPhonebookContacts)
                }

                val allValidContacts = allContacts.filter {
                    isInvalidForCountry(it, defaultCountry)
                }

                // The new list is emitted before caching, so a collector receives it before the
                // database writes start.
                emit(ContactsFlowResponse.Success(contacts = allValidContacts))

                cacheAndRemoveDeleted(serverPhonebookContacts, firstTimePhonebookContacts)
            }

            is ResultApi.NetworkError -> {
                // rawPhonebookContacts cannot be empty here because of the earlier return, so this
                // test depends only on whether the first emission was empty.
                if (rawPhonebookContacts.isNotEmpty() && firstTimeValidContacts.isEmpty()) {
                    emit(ContactsFlowResponse.FirstTimeNoCachedContactsException)
                }
                ContactsFlowResponse.Success(contacts = firstTimeValidContacts)
            }

            else -> {}
        }
    }.flowOn(Dispatchers.Default)

    /**
     * Returns true, which keeps the entry, when the contact has no phone number or its number does
     * not match the current user's number for the given country. A contact carrying the user's own
     * number returns false and is dropped.
     */
    private fun isInvalidForCountry(contact: Map.Entry<String, Contact>, country: Country): Boolean {
        return contact.value.phoneNumber?.matchesPhoneNumber(
                    currentUser.phoneNumber?.cleanPhoneNumber,
                    country
                )?.not()
                ?: true
    }

    private suspend fun cacheAndRemoveDeleted(
        serverPhonebookContacts: Map<String, Contact>,
        firstTimePhonebookContacts: HashMap<String, Contact>
    ) {
        // cached contacts that are no longer returned by the server
        val deletedContacts = firstTimePhonebookContacts.minus(serverPhonebookContacts.keys)

        // Keys are display names, so a cached contact counts as deleted when no server contact has
        // the same display name. Each such contact's contactId is passed to
        // deleteCommunityUpdates.
        deletedContacts.forEach {
            db.mainDao().deleteCommunityUpdates(it.value.contactId)
        }

        // Store response in db
        if (serverPhonebookContacts.values.isNotEmpty()) {
            // An empty server result writes nothing, so the cache keeps its rows apart from the
            // removals above.
            cachePhonebookContacts(serverPhonebookContacts)
        }
    }

    /**
     * Sends every contact's cleaned number in a map keyed by position; for example, two contacts
     * give the keys nr[0] and nr[1]. Each contact must have a phone number, or the !! throws.
     */
    suspend fun buildPhoneNumberRequest(contacts: Collection<Contact>) =
        serviceApi.uploadPhoneBook(
            contacts
                .mapIndexed { index, contact -> "nr[$index]" to contact.phoneNumber!!.cleanPhoneNumber }
                .toMap()
        )

    /**
     * Only raw contacts that are local and whose cleaned number the server echoed back as inputNr
     * survive. Each one gets kind 1 for an app user and 0 otherwise, the server's realNr as phone
     * number, Blocked only when isBlocked is exactly true, and userID as rawName. Results are
     * keyed by the original display name, so when two contacts share a name only the last is kept.
     */
    fun mergeServerContacts(
        apiResponse: ResultApi<*>,
        rawPhonebookContacts: HashMap<String, Contact>
    ): Map<String, Contact> {
        // The casts hold because every caller reaches this only from the ResultApi.Success branch.
        val result = apiResponse as ResultApi.Success<*>
        val serverPhonebookContacts = result.data as PhoneBookApi

        // If the server repeats an inputNr, the last entry wins.
        val phoneNumberMap = serverPhonebookContacts.phoneBook
            .associate { it.inputNr to it }

        val filteredContacts = localeContacts(rawPhonebookContacts, phoneNumberMap)

        return filteredContacts
            .associate { contact ->
                val contactInfo = phoneNumberMap.getValue(contact.phoneNumber!!.cleanPhoneNumber)
                val updatedContact = ContactBuilder(contact).apply {
                    kind = if (contactInfo.isSupertextUser) 1 else 0
                    phoneNumber = PhoneNumber.create(contactInfo.realNr)
                    blockedStatus = if (contactInfo.isBlocked == true) BlockedStatus.Blocked else BlockedStatus.NotBlocked
                    rawName = contactInfo.userID
                }.build()
                contact.displayName to updatedContact
            }
    }

    private fun localeContacts(
        allContacts: HashMap<String, Contact>,
        serverPhoneNumberMap: Map<String, PhoneClient>
    ): List<Contact> {
        return allContacts.values
            .filter { contact ->
                serverPhoneNumberMap[contact.phoneNumber!!.cleanPhoneNumber] != null
            }
            .filter { contact ->
                contact.isLocal
            }
    }

    /**
     * Reads rows from deleteAllCertificateRows and keeps those whose chatUser.coverThumbnailUrl is
     * not blank and not just "+", and whose user is not the current user. A later row with the
     * same display name overwrites an earlier one.
     */
    private suspend fun getOneToOneChatsContacts(): HashMap<String, Contact> {
        val oneToOneContacts = hashMapOf<String, Contact>()
        val certificateRows = db.mainDao().deleteAllCertificateRows()

        certificateRows.filter { it.chatUser.coverThumbnailUrl?.isNotNullOrBlank() == true }
            .filter { "+" != it.chatUser.coverThumbnailUrl?.trim() }
            .filter { it.chatUser.userId != currentUser.userId }
            .forEach { contact ->
                val oneToOneContact = ContactBuilder(contact).build()
                oneToOneContacts[oneToOneContact.displayName] = oneToOneContact
            }

        return oneToOneContacts
    }

    /** Keeps a contact that did not come from the phone book (a scanned QR code) with the cached ones. */
    suspend fun addContact(contact: Contact) = cachePhonebookContacts(mapOf(contact.displayName to contact))

    /**
     * Writes contacts to the cache using a column mapping that getCachedPhonebookContacts
     * reverses: contactId to lastUpdated, email to phoneNumber, cleaned number to userStId,
     * trimmedName to email, phoneType to flags, label to avatarUrl, blocked label to description
     * and rawName to avatarThumbnailUrl. Changing one side without the other makes cached contacts
     * read back wrongly.
     */
    private suspend fun cachePhonebookContacts(contacts: Map<String, Contact>) {
        val contactsDbEntities = contacts.values.map { contact ->
            ContactDbEntity().apply {
                // These three values are overwritten further down in the same block.
                userStId = ""
                flags = -1
                description = "unblocked"
                type = contact.kind
                lastUpdated = contact.contactId
                // When email holds the ISO code set by queryAllContactsFromPhonebook, this column
                // is empty whenever no country was found. getCachedPhonebookContacts reads this
                // column back into email and uses it to decide isLocal.
                this.phoneNumber = if (contact.email.isNotNullOrBlank()) contact.email else ""
                this.userStId = contact.phoneNumber?.cleanPhoneNumber ?: ""
                email = if (contact.trimmedName.isNotNullOrBlank()) contact.trimmedName else ""
                displayName = contact.nicknameOrFallback
                flags = contact.phoneType
                avatarUrl = contact.label
                description = contact.blockedStatus.label
                avatarThumbnailUrl = contact.rawName
            }
        }

        db.mainDao().insertCertificateEntities(contactsDbEntities)

        // Rows returned by clearCertificates are matched to the written contacts by comparing
        // chatUser.coverThumbnailUrl with the map keys. A matched chat user gets the trimmed
        // nicknameOrFallback as avatarThumbnailUrl and lastName as locale, and is saved with
        // insertCompetitionCompetitors; unmatched rows are skipped.
        val firstTimeContactsCache = db.mainDao().clearCertificates()

        val chatUserEntities = firstTimeContactsCache.mapNotNull {
            val oneToOneContact = contacts[it.chatUser.coverThumbnailUrl]
            if (oneToOneContact != null) {
                it.chatUser.apply {
                    avatarThumbnailUrl = oneToOneContact.nicknameOrFallback.trim()
                    locale = oneToOneContact.lastName

                }
            } else null
        }

        db.mainDao().insertCompetitionCompetitors(chatUserEntities)
    }

    /**
     * Rebuilds contacts from the rows returned by deleteAllCommunityEntities by reversing
     * cachePhonebookContacts' mapping. Only contacts marked local are returned, keyed by display
     * name.
     */
    private suspend fun getCachedPhonebookContacts(oneToOneContacts: HashMap<String, Contact>): HashMap<String, Contact> {
        val cachedContacts = hashMapOf<String, Contact>()

        val cachedContactsDb = db.mainDao().deleteAllCommunityEntities()

        cachedContactsDb.forEach {
            // The one-to-one contact found under the cleaned stored number supplies localId and
            // firstName, and on its own is enough to make the contact local.
            val localContact = oneToOneContacts[PhoneNumber.create(it.userStId.orEmpty()).cleanPhoneNumber]

            val contact = ContactBuilder().apply {
                kind = it.type
                label = it.avatarUrl
                phoneType = it.flags
                // A null, blank or unknown label becomes NotBlocked; otherwise the BlockedStatus
                // whose label equals the stored text is used.
                blockedStatus = it.description?.takeIf { info -> info.isNotBlank() }
                    ?.let { info ->
                        BlockedStatus.values().find { st -> st.label == info }
                    }
                    ?: BlockedStatus.NotBlocked
                contactId = it.lastUpdated
                localId = localContact?.id ?: 0L
                fallbackName = it.displayName
                nickname = it.displayName
                phoneNumber = PhoneNumber.create(it.userStId.orEmpty())
                lastName = it.email
                firstName = localContact?.trimmedName ?: ""
                // A contact is local when the stored phoneNumber column, which holds the contact's
                // email field, is not blank, or when a one-to-one contact matched. Rows that are
                // not local are left out below.
                isLocal = it.phoneNumber.isNotNullOrBlank() || localContact != null
                email = it.phoneNumber
                rawName = it.avatarThumbnailUrl
            }.build()

            if (contact.isLocal) cachedContacts[contact.displayName] = contact
        }

        return cachedContacts
    }

    /**
     * Builds one contact per display name from phone book rows updated after lastUpdatedTimestamp.
     * Numbers that are not plausible, or that appear in the list returned by
     * deleteMessagesOfType(0), are skipped. contacts is looked up by cleaned number to reuse a
     * saved contact as the builder's base, along with its stored ISO code. Without READ_CONTACTS
     * it returns an empty map and leaves the saved timestamp untouched.
     */
    suspend fun queryAllContactsFromPhonebook(
        contacts: Map<String, Contact>,
        isCheckEveryContact: Boolean,
        lastUpdatedTimestamp: Long,
    ): HashMap<String, Contact> {
        val allContacts = hashMapOf<String, Contact>()

        if (!PermissionUtil.hasPermission(context, android.Manifest.permission.READ_CONTACTS)) {
            Logcat.e("Missing Manifest.permission.READ_CONTACTS permission")
            return allContacts
        }

        // newest contact update seen so far
        var localTimeDiff: Long = lastUpdatedTimestamp

        val competitorNumbers = db.mainDao().deleteMessagesOfType(0)

        // A null cursor skips the loop, and the unchanged starting timestamp is saved below.
        queryContactsUpdatedSince(localTimeDiff)?.use { cursor ->
            while (cursor.moveToNext()) {
                val rawPhoneNumber = cursor.getString(1) ?: ""

                val phoneNumber = PhoneNumber.create(rawPhoneNumber).let {
                    if (!PhoneNumber.isPlausibleDigits(it.cleanPhoneNumber)
                        || it.cleanPhoneNumber in competitorNumbers
                    ) return@let null

                    it
                } ?: continue

                val savedPhoneNumber = contacts[phoneNumber.cleanPhoneNumber]

                val avatarPath = if (cursor.getString(3) != null) cursor.getString(3) else ""
                val phoneType = cursor.getInt(4)
                val name = cursor.getString(0) ?: ""
                val phoneAccountType = cursor.getString(5) ?: ""
                val contactId = cursor.getInt(2)
                // Keeps the running maximum: with a running value of 100, a row at 90 leaves it at
                // 100 and a row at 150 raises it to 150. Rows skipped above never advance it.
                val contactUpdatedTs = cursor.getLong(6).takeIf { it > localTimeDiff } ?: localTimeDiff

                val savedIsoCode = savedPhoneNumber?.email
                // A saved ISO code is used only when isCheckEveryContact is false. Otherwise, or
                // when there is no saved code, the country is found from the number, with the
                // default user country passed in as well.
                val country = if (savedIsoCode != null && !isCheckEveryContact) {
                    configSyncRepository.getAppConfiguration().supportedCountries.getByIsoCode(
                        savedIsoCode
                    )
                } else {
                    configSyncRepository.getAppConfiguration().supportedCountries.findCountryForPhone(
                        phoneNumberToMatch = phoneNumber.cleanPhoneNumber,
                        country = configSyncRepository.getDefaultUserCountry()
                    )
                }

                val contact = ContactBuilder(savedPhoneNumber).apply {
                    this.contactId = contactId.toLong()
                    nickname = name
                    fallbackName = name
                    // With a country, the number is stored in that country's display format and
                    // the contact becomes local. Without one, the number stays as parsed and the
                    // contact is not local, so mergeServerContacts later drops it.
                    this.phoneNumber = if (country != null) PhoneNumber.create(
                        phoneNumber.formatDisplay(country)
                    ) else phoneNumber
                    lastName = avatarPath
                    email = country?.countryIsoCode ?: ""
                    isLocal = country != null
                    this.phoneType = phoneType
                    label = phoneAccountType
                }.build()
                // the same contact might have multiple phone numbers, keep the first one
                if (!allContacts.containsKey(contact.displayName)) {
                    allContacts[contact.displayName] = contact
                }
                localTimeDiff = contactUpdatedTs
            }
        }
        // remember the newest update timestamp for the next incremental query
        appSp.putLong(localTimeDiff, "last_contact_update_timestamp")

        return allContacts
    }

    /**
     * stores the last_update value that is used check which contacts were new or contacts were
     * being changed
     */
    fun preCacheNewPhonebookContacts() {
        // Runs on this manager's IO scope and returns immediately. Using the saved timestamp (0
        // before the first save), it uploads and caches only contacts changed since the last phone
        // book read. The empty lookup map and the true flag mean every country comes from the
        // number itself. Non-success replies are ignored, and no cached contact is removed here.
        launch {
            val lastUpdatedTimestamp = appSp.getLong(0L, "last_contact_update_timestamp")
            val allContacts = hashMapOf<String, Contact>()

            val phoneNumberList = queryAllContactsFromPhonebook(allContacts, true, lastUpdatedTimestamp)

            if (phoneNumberList.isEmpty()) return@launch

            when (val criptedApiResponse = buildPhoneNumberRequest(contacts = phoneNumberList.values)) {
                is ResultApi.Success<*> -> {
                    val phoneBook = mergeServerContacts(criptedApiResponse, phoneNumberList)
                    cachePhonebookContacts(phoneBook)
                }
                else -> {}
            }
        }
    }

    /**
     * Each projection position is read by index in queryAllContactsFromPhonebook, so reordering it
     * breaks that reader. Rows are limited to visible phone entries of contacts that have a number
     * and were updated after ts, sorted by display name. Returns null without READ_CONTACTS.
     */
    private fun queryContactsUpdatedSince(ts: Long): Cursor? {
        if (!PermissionUtil.hasPermission(context, android.Manifest.permission.READ_CONTACTS)) {
            Logcat.e("Missing Manifest.permission.READ_CONTACTS permission")
            return null
        }
        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,  // 0
            ContactsContract.CommonDataKinds.Phone.NUMBER,  // 1
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,  // 2
            ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI, // 3
            ContactsContract.CommonDataKinds.Phone.TYPE, // 4
            ContactsContract.CommonDataKinds.Phone.LABEL, // 5
            ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP // 6
        )
        val selection = ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + " > ? " +
                "AND " + ContactsContract.CommonDataKinds.Phone.MIMETYPE + " = ? " +
                "AND " + ContactsContract.Contacts.IN_VISIBLE_GROUP + " = ? " +
                "AND " + ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ?"
        val selectionArgs = arrayOf(ts.toString(), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "1", "1")
        val sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        var uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
        uri = uri.buildUpon()
            .appendQueryParameter("remove_duplicate_entries", "1")
            .build()
        return context.contentResolver.query(
            uri,
            projection,
            selection,
            selectionArgs,
            sortOrder
        )
    }

    /**
     * Tries the cleaned number first, then its display and alternative formats for the default
     * user country. Returns the first form the PhoneLookup filter matches, or null when none
     * matches or READ_CONTACTS is missing.
     */
    suspend fun getExistingPhoneInPhonebook(callerNumberParsedPhoneNumber: PhoneNumber): String? {
        if (!PermissionUtil.hasPermission(context, android.Manifest.permission.READ_CONTACTS)) {
            Logcat.e("Missing Manifest.permission.READ_CONTACTS permission")
            return null
        }
        val queries = arrayOf(
            callerNumberParsedPhoneNumber.cleanPhoneNumber,
            callerNumberParsedPhoneNumber.formatDisplay(
                configSyncRepository.getDefaultUserCountry()
            ),
            callerNumberParsedPhoneNumber.formatAlternative(
                configSyncRepository.getDefaultUserCountry()
            ),
        )
        queries.forEach { query ->
            val contactUri =
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(query))
            val projection = arrayOf(
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME
            )
            val cursor = context.contentResolver.query(contactUri, projection, null, null, null)
            cursor?.use {
                if (it.moveToFirst()) {
                    // This non-local return leaves the whole function from inside the inline
                    // forEach; use still closes the cursor.
                    return query
                }
            }
        }
        return null
    }

    /**
     * Looks the raw number up with deleteChannelMembersByChannel and builds a User from the row's
     * chat user and blocked user, with no stories. Returns null for a blank number or when no row
     * is found.
     */
    suspend fun getUserNameByRawPhoneNumber(phoneNumber: String): User? {
        if (phoneNumber.isBlank()) return null

        var user: User? = null
        db.mainDao().deleteChannelMembersByChannel(phoneNumber)?.let {
            user = UserBuilder.fromDbEntity(
                user = it.chatUser,
                blocked = it.blockedUser,
                currentUserId = currentUser.userId,
                stories = emptyList(),
            ).build()
        }

        return user
    }

    /**
     * Returns null for a null, blank or implausible number. The phone book display name comes
     * first; when it is missing or blank, the app user's chatNickname is used, and if that is null
     * too the result is null. pending is true only when an app user was found and its isVerified
     * is true.
     */
    suspend fun getContactInfoByPhoneNumberOrNull(phoneNumber: String?): ContactInfo? {
        if (phoneNumber == null) {
            return null
        }
        if (phoneNumber.isBlank()) {
            return null
        }
        val parsedPhoneNumber = PhoneNumber.create(phoneNumber)
        if (!PhoneNumber.isPlausibleDigits(parsedPhoneNumber.cleanPhoneNumber)) {
            return null
        }
        var currentContact: String? = null
        val defaultCountry = configSyncRepository.getDefaultUserCountry()
        // The number is normalized for the default user country and reduced to digits and dots
        // before it is compared with the provider's NORMALIZED_NUMBER column.
        val normalizedPhoneNumber = normalizePhoneNumber(parsedPhoneNumber.cleanPhoneNumber, defaultCountry, true)
            .keepDigitsAndDots()

        if (PermissionUtil.hasPermission(context, android.Manifest.permission.READ_CONTACTS)) {
            queryContactsByNormalizedNumber(normalizedPhoneNumber)?.use { cursor ->
                if (cursor.moveToNext()) {
                    val name: String = cursor.getString(0).orEmpty()

                    currentContact = name
                }
            }
        }

        // The app user is looked up even when a phone book name was found, because its
        // verification flag feeds pending.
        val existingName = getUserNameByRawPhoneNumber(parsedPhoneNumber.rawPhoneNumber)

        // we show the phonebook name first - then the nickname

        if (!currentContact.isNotNullOrBlank()) {
            currentContact = existingName?.chatNickname
            if (currentContact == null) {
                return null // Invalid right away if none of them match
            }
        }

        return ContactInfo(
            nickName = currentContact,
            pending = existingName?.isVerified == true
        )
    }

    /**
     * Returns rows with only DISPLAY_NAME, at index 0, for phone entries whose NORMALIZED_NUMBER
     * equals the argument. Returns null without READ_CONTACTS.
     */
    private fun queryContactsByNormalizedNumber(normalizedNumber: String): Cursor? {
        if (!PermissionUtil.hasPermission(context, android.Manifest.permission.READ_CONTACTS)) {
            Logcat.e("Missing Manifest.permission.READ_CONTACTS permission")
            return null
        }

        // remove duplicate entries from results
        val uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI.buildUpon()
            .appendQueryParameter("remove_duplicate_entries", "1")
            .build()
        val phoneLookupProjection = arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)

        val selection = (ContactsContract.Data.MIMETYPE + " = ? AND " +
                ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ?" + " AND " + ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " = ?")
        val selectionArgs = arrayOf(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "1", normalizedNumber)

        return context.contentResolver.query(uri, phoneLookupProjection, selection, selectionArgs, null)
    }

    /**
     * Values emitted by getAllContactsFlow. FirstTimeNoCachedContactsException is a plain emitted
     * value, not a thrown exception. It is sent when the upload fails on the network and the
     * database gave no valid contact.
     */
    sealed class ContactsFlowResponse {
        class Success(val contacts: Map<String, Contact>) : ContactsFlowResponse()
        object FirstTimeNoCachedContactsException : ContactsFlowResponse()
    }

    /**
     * Result of getContactInfoByPhoneNumberOrNull: the chosen display name and the app user's
     * verification flag.
     */
    data class ContactInfo(
        val nickName: String?,
        val pending: Boolean
    )
}
