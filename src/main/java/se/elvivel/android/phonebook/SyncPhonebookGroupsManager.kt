/*
 * Mirrors group chats into the system contacts provider as contacts owned by one account, keyed by
 * an address-like string built from the chat id and stored in sync1. syncContacts walks the given
 * chats. When a contact id is found for the key, it queues updates to the name, phone, photo and
 * organization rows. Otherwise it clears leftovers through deleteContact and inserts a new raw
 * contact with its data rows. Lookups go through findIdBySync1 and findContactIdByPhone, which
 * return 0 on a miss, and every batch failure is reported and swallowed, so one bad chat does not
 * stop the others.
 */
package se.elvivel.android.phonebook

import android.accounts.Account
import android.content.ContentProviderOperation
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.ContactsContract

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import se.elvivel.android.R

import java.io.ByteArrayOutputStream

import org.koin.java.KoinJavaComponent

import se.elvivel.android.communication.connectivity.base.ConnectivityWatcher
import se.elvivel.android.domain.Country
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.util.Logcat
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.android.util.formatAlternative
import se.elvivel.android.util.normalizePhoneNumber
import se.elvivel.librarycurrentuser.PhoneNumber

/**
 * The context supplies resources and the content resolver, the country is used to format numbers,
 * and the account's type and name scope every query and every write.
 */
class SyncPhonebookGroupsManager(
    val context: Context, val country: Country, val account: Account,
) {


    /**
     * Resolved from Koin only on the first access to value, which happens only when a photo step
     * runs; it gates the download so no photo is fetched while offline.
     */
    val connectivityWatcher: Lazy<ConnectivityWatcher> =
        KoinJavaComponent.inject(ConnectivityWatcher::class.java)


    /**
     * Removes one chat contact from this account in a single batch. Data rows are deleted when
     * data1 holds the chat key or when they belong to the contact found by the key or by the
     * sender's phone; then the raw contact matched by sync1 or either contact id is deleted. A
     * lookup that finds nothing contributes the string "0" to the selection. Failures are reported
     * and printed, never thrown, so callers keep going.
     */
    fun deleteContact(contact: SyncAdapterGroupContact) {
        try {
            val account = account

            // Both lookups run before anything is queued, because they read the very rows the
            // batch removes.
            val email = emailForChat(contact.chatId.value)
            val contactId = findContactIdBySync1(email).toString()
            val contactIdByPhone = findContactIdByPhone(contact.senderPhone).toString()

            val operationList = arrayListOf<ContentProviderOperation>()

            // Delete mail, name and organization
            operationList.add(
                ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                    .withSelection(
                        "(data1 = ? OR contact_id = ? OR contact_id = ? ) AND account_type = ? AND account_name = ? ",
                        arrayOf(email, contactId,
                            contactIdByPhone,
                            account.type,
                            account.name)
                    )
                    .build()
            )

            // Delete mail, name and organization
            operationList.add(
                ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                    .withSelection(
                        "(data1 = ? OR contact_id = ? OR contact_id = ? ) AND account_type = ? AND account_name = ? ",
                        arrayOf(email, contactId,
                            contactIdByPhone,
                            account.type,
                            account.name)
                    )
                    .build()
            )

            // Delete mail, name and organization
            operationList.add(
                ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                    .withSelection(
                        "(data1 = ? OR contact_id = ? OR contact_id = ? ) AND account_type = ? AND account_name = ? ",
                        arrayOf(email, contactId,
                            contactIdByPhone,
                            account.type,
                            account.name)
                    )
                    .build()
            )

            // Delete mail, name and organization
            operationList.add(
                ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                    .withSelection(
                        "(data1 = ? OR contact_id = ? OR contact_id = ? ) AND account_type = ? AND account_name = ? ",
                        arrayOf(email, contactId,
                            contactIdByPhone,
                            account.type,
                            account.name)
                    )
                    .build()
            )

            // Delete the raw contact
            operationList.add(
                ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                    .withSelection(
                        "(sync1 = ? OR contact_id = ? OR contact_id = ? ) AND account_type = ? AND account_name = ? ",
                        arrayOf(email, contactId,
                            contactIdByPhone,
                            account.type,
                            account.name)
                    )
                    .build()
            )

            // Runs the queued deletes in list order as one provider batch; any exception is caught
            // below.
            context.contentResolver.applyBatch(ContactsContract.AUTHORITY, operationList)
        } catch (e: Exception) {
            // Reported with a fixed tag and swallowed, so a caller deleting many contacts moves on
            // to the next one.
            ExceptionReporter.recordException("SyncPhonebookGroupsManager delete", e)
            e.printStackTrace()
        }
    }

    /**
     * Contact id of the first data row in this account whose sync1 equals the key, or 0;
     * syncContacts treats a positive result as already present in the phonebook.
     */
    fun findContactIdBySync1(sync1: String): Long =
        findIdBySync1(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.CONTACT_ID, sync1)

    /**
     * Returns the raw contact id rather than the contact id, because the organization row in
     * syncContacts is addressed by raw_contact_id.
     */
    private fun findRawContactIdBySync1(sync1: String): Long =
        findIdBySync1(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts._ID, sync1)

    /** The [column] of the first row of [uri] in this account whose sync1 equals the key, or 0. */
    private fun findIdBySync1(uri: Uri, column: String, sync1: String): Long {
        // Stays 0 when the cursor is null or empty, which callers read as not found.
        var id = 0L

        val cursor = context.contentResolver.query(
            uri,
            arrayOf(column),
            "sync1 = ? AND account_type = ? AND account_name = ? ",
            arrayOf(sync1, account.type, account.name),
            null
        )
        cursor.use {
            // Only the first row is read; with no sort order given, which of several rows sharing
            // the key wins depends on the provider.
            if (it != null && it.moveToNext()) {
                id = it.getLong(0)
            }
        }

        return id
    }

    /**
     * Finds the contact owning a data row in this account whose data1 equals the sender's cleaned
     * number, or returns 0. The match is exact text, so a row only matches if it was stored in the
     * same form as cleanPhoneNumber.
     */
    fun findContactIdByPhone(senderPhone: PhoneNumber): Long {
        var contactId = 0L

        val contactIdInPhonebookCursor = context.contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            arrayOf(ContactsContract.Data.CONTACT_ID),
            "data1 = ? AND account_type = ? AND account_name = ? ",
            arrayOf(senderPhone.cleanPhoneNumber, account.type, account.name),
            null
        )
        contactIdInPhonebookCursor.use { cursor ->
            if (cursor != null && cursor.moveToNext()) {
                contactId = cursor.getLong(0)
            }
        }

        return contactId
    }


    /**
     * Each contact is deleted in its own batch; because deleteContact swallows errors, a failure
     * on one entry does not stop the rest of the list.
     */
    fun deleteContacts(
        contactListEmail: List<SyncAdapterGroupContact>,
    ) {
        contactListEmail.forEach {
            deleteContact(it)
        }
    }


    /**
     * For each chat, a positive contact id for its key selects the update branch, and anything
     * else selects the insert branch; each branch builds and applies one batch per chat. Photos
     * are fetched synchronously through Glide, so this must run off the main thread.
     */
    fun syncContacts(
        contactListEmails: List<SyncAdapterGroupContact>,
    ) {

        contactListEmails.forEach { contact ->
            val contactId = findContactIdBySync1(emailForChat(contact.chatId.value))

            if (contactId > 0) {
                Logcat.log("[PB_SYNC][ADD] chatContactExistsInPhonebook TRUE | [${contact.chatName}]")

                val email = emailForChat(contact.chatId.value)
                // The update branch writes the number through normalizePhoneNumber, while the
                // insert branch uses formatAlternative.
                val phoneNumber = normalizePhoneNumber(
                    contact.senderPhone.cleanPhoneNumber,
                    country,
                    false
                )
               // A blank chat name yields the app name alone; otherwise the two are joined, so a
               // chat named Team becomes the app name followed by ", Team".
               val name = if (contact.chatName.isBlank()) {
                    context.getString(R.string.app_name)
                } else {
                    "${context.getString(R.string.app_name)}, ${contact.chatName}"
                }

                // Selection arguments for the name and phone updates, filled below in placeholder
                // order: contact id, account type, account name, mimetype.
                val whereNameNew = arrayOf("", "", "", "")
                val whereOrgNew = arrayOf("", "", "", "")

                val newWhereContactId = findContactIdBySync1(email)

                val operationsList = arrayListOf<ContentProviderOperation>()

                whereNameNew[0] = newWhereContactId.toString()
                whereNameNew[1] = account.type
                whereNameNew[2] = account.name
                whereNameNew[3] = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE

                // Rewrites every structured-name row of the contact in this account, putting the
                // built name into both the display text (DATA1) and the given name (DATA2).
                operationsList.add(
                    ContentProviderOperation
                        .newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(
                            "contact_id = ? AND account_type = ? AND account_name = ? AND mimetype = ? ",
                            whereNameNew
                        )
                        .withValue(ContactsContract.Data.DATA1, email)
                        .withValue(ContactsContract.Data.DATA1, name)
                        .withValue(ContactsContract.Data.DATA2, name)
                        .build()
                )

                whereOrgNew[0] = newWhereContactId.toString()
                whereOrgNew[1] = account.type
                whereOrgNew[2] = account.name
                // Despite the array's name, this selects the phone row, so the update below
                // changes the number, not the organization.
                whereOrgNew[3] = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE

                // Sets the number with the custom type (DATA2 = TYPE_CUSTOM), whose label in DATA3
                // comes from a string resource.
                operationsList.add(
                    ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(
                            "contact_id = ? AND account_type = ? AND account_name = ? AND mimetype = ? ",
                            whereOrgNew
                        )
                        .withValue(ContactsContract.Data.DATA1, email)
                        .withValue(ContactsContract.Data.DATA1, phoneNumber)
                        .withValue(ContactsContract.Data.DATA3, context.getString(R.string.mo))
                        .withValue(
                            ContactsContract.Data.DATA2,
                            ContactsContract.CommonDataKinds.BaseTypes.TYPE_CUSTOM
                        )
                        .build()
                )

                // Photo work sits in its own try, so a failed download or decode drops only the
                // photo update; the name, phone and organization operations still apply.
                try {
                    // Skipped when offline or when the chat has no photo URL; the existing photo
                    // row is then left as it is.
                    if (connectivityWatcher.value.isConnected() && contact.photoUrl.isNotNullOrBlank()) {
                        // Loads at original size; get() blocks until Glide finishes, which is why
                        // this path must not run on the main thread.
                        val photoTarget =
                            Glide.with(context).asBitmap().load(contact.photoUrl)
                                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        val bmp = photoTarget.get() as Bitmap
                        val stream = ByteArrayOutputStream()
                        // Compresses to JPEG at quality 98 in memory; the bytes are taken before
                        // clear() below hands the bitmap back to Glide, which may reuse it.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 98, stream)
                        val byte = stream.toByteArray()
                        Glide.with(context).clear(photoTarget)

                        // The photo bytes go into DATA15, the blob column for the photo mimetype;
                        // only an existing photo row is updated here, and none is inserted.
                        operationsList.add(
                            ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                .withSelection(
                                    "contact_id = ? AND account_type = ? AND account_name = ? AND mimetype = ? ",
                                    arrayOf(newWhereContactId.toString(), account.type,
                                        account.name,
                                        ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                                )
                                .withValue(ContactsContract.Data.DATA1, email)
                                .withValue(ContactsContract.Data.DATA15, byte)
                                .build()
                        )
                    }
                } catch (e: Exception) {
                    ExceptionReporter.recordException("SyncPhonebookGroupsManager update image",
                        e)
                    e.printStackTrace()
                }

                // Add the app name in the organization field
                val rawContactId = findRawContactIdBySync1(email)
                // The organization row is replaced, not updated: the delete precedes the insert in
                // the same batch, so the raw contact ends with one work-type organization row
                // carrying the built name.
                operationsList.add(
                    ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                        .withSelection(
                            "raw_contact_id = ? AND mimetype = ? ",
                            arrayOf(rawContactId.toString(),
                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                        )
                        .build()
                )
                operationsList.add(
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                        .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.Data.DATA1, email)
                        .withValue(ContactsContract.Data.DATA1, name)
                        .withValue(ContactsContract.Data.DATA2,
                            ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                        .build()
                )
                // A failing batch is reported, and the loop moves on to the next chat.
                try {
                    context.contentResolver.applyBatch(ContactsContract.AUTHORITY, operationsList)
                } catch (e: Exception) {
                    ExceptionReporter.recordException("SyncPhonebookGroupsManager update", e)
                    e.printStackTrace()
                }
            } else {
                Logcat.log("[PB_SYNC][ADD] chatContactExistsInPhonebook FALSE | [${contact.chatName}]")
                // No contact holds the key, but rows matching the sender's phone may remain, so
                // they are removed before the new insert.
                deleteContact(contact)

                try {
                    val email = emailForChat(contact.chatId.value)
                    val phoneNumber = contact.senderPhone.formatAlternative(country)

                    val name = if (contact.chatName.isBlank()) {
                        context.getString(R.string.app_name)
                    } else {
                        context.getString(R.string.app_name) + ", " + contact.chatName
                    }

                    val operationsList = arrayListOf<ContentProviderOperation>()

                    // Operation 0 of the batch creates the raw contact itself. Aggregation is
                    // disabled so the provider does not merge it into another person, and sync1
                    // holds the chat key that findIdBySync1 and deleteContact later match on.
                    operationsList.add(
                        ContentProviderOperation
                            .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account.name)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type)
                            .withValue(ContactsContract.RawContacts.AGGREGATION_MODE,
                                ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED)
                            .withValue(ContactsContract.RawContacts.SYNC1, email)
                            .withValue(ContactsContract.RawContacts.SYNC4, "open_conversation_chat")
                            .build()
                    )

                    // The back reference takes RAW_CONTACT_ID from the result of operation 0, so
                    // the raw contact insert must stay first in the list.
                    operationsList.add(
                        ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.Data.DATA1, email)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, name)
                            .withValue(ContactsContract.Data.DATA2, name)
                            .build()
                    )

                    // The phone row stores the formatted sender number with the custom type,
                    // labelled from a string resource.
                    operationsList.add(
                        ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, email)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
                            .withValue(ContactsContract.Data.DATA3,
                                context.getString(R.string.mo))
                            .withValue(ContactsContract.Data.DATA2,
                                ContactsContract.CommonDataKinds.BaseTypes.TYPE_CUSTOM)
                            .build()
                    )

                    // Row that lets the contacts app open the conversation
                    operationsList.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, context.getString(
                                R.string.st_group_mimetype))
                            .withValue(ContactsContract.Data.DATA1, email)
                            .withValue(ContactsContract.Data.DATA2, account.name)
                            .withValue(ContactsContract.Data.DATA3,
                                String.format(context.getString(R.string.sync_contact_open_conversation),
                                    context.getString(R.string.app_name)))
                            .withValue(ContactsContract.Data.DATA9, "open_conversation_chat")
                            .build()
                    )

                    // The note row's text is a resource template filled with the app name.
                    operationsList.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.Data.DATA1, email)
                            .withValue(ContactsContract.Data.DATA1,
                                String.format(context.getString(R.string.sync_contact_notes),
                                    context.getString(R.string.app_name)))
                            .build()
                    )

                    // As in the update branch, a photo failure drops only the photo row; here the
                    // row is inserted and tied to the new raw contact through the same back
                    // reference.
                    try {
                        if (connectivityWatcher.value.isConnected() && contact.photoUrl.isNotNullOrBlank()) {
                            val photoTarget =
                                Glide.with(context).asBitmap().load(contact.photoUrl)
                                    .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            val bmp = photoTarget.get() as Bitmap
                            val stream = ByteArrayOutputStream()
                            bmp.compress(Bitmap.CompressFormat.JPEG, 98, stream)
                            val byte = stream.toByteArray()
                            Glide.with(context).clear(photoTarget)

                            operationsList.add(
                                ContentProviderOperation
                                    .newInsert(ContactsContract.Data.CONTENT_URI)
                                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                    .withValue(ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                                    .withValue(ContactsContract.Data.DATA1, email)
                                    .withValue(ContactsContract.Data.DATA15, byte)
                                    .build()
                            )
                        }
                    } catch (e: Exception) {
                        ExceptionReporter.recordException(
                            "SyncPhonebookGroupsManager add image", e)
                        e.printStackTrace()
                    }

                    // Applies all inserts for this chat at once; any failure up to this point,
                    // including resource lookups, lands in the catch below, and the loop
                    // continues.
                    context.contentResolver.applyBatch(ContactsContract.AUTHORITY, operationsList)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ExceptionReporter.recordException("SyncPhonebookGroupsManager add", e)
                    e.printStackTrace()
                }
            }
        }
    }

    companion object {
        /**
         * Builds the sync key from the chat id followed by a fixed domain. The same id always
         * gives the same string, which ties the lookup, update and delete paths together.
         */
        @JvmStatic
        fun emailForChat(chatId: Long): String {
            return "$chatId@chat.example"
        }
    }
}
