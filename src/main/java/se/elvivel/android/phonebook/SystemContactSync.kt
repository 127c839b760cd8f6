/*
 * Writes the app's contacts into the system contacts provider under one account, as raw contacts
 * tagged with a fixed marker in SYNC3 and a conversation tag in SYNC4 or DATA9. syncContacts first
 * purges this account's raw contacts already marked deleted. It then checks each contact that has
 * a name and a plausible number through findContactIdByPhone and queues a raw contact with name,
 * phone and profile rows only when none is keyed by that clean number. Batches go through
 * applyOperations, which swallows errors, while deleteOpenConversations removes everything
 * carrying the markers and lets its errors reach the caller.
 */
package se.elvivel.android.phonebook

import android.accounts.Account
import android.content.ContentProviderOperation
import android.content.Context
import android.content.OperationApplicationException
import android.os.RemoteException
import android.provider.ContactsContract
import android.provider.ContactsContract.RawContacts

import se.elvivel.android.R

import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.librarycurrentuser.PhoneNumber

/**
 * Sync contacts from our DB to the system contact book.
 */
class SystemContactSync(val context: Context, val account: Account) {

    /**
     * Apply all the operations in a try/catch block to prevent crashes.
     */
    fun ArrayList<ContentProviderOperation>.applyOperations() {
        // The provider receives a copy of the list, and any failure is only printed, so the caller
        // cannot tell whether the batch ran; syncContacts clears the original afterwards either
        // way.
        try {
            context.contentResolver.applyBatch(ContactsContract.AUTHORITY, ArrayList(this))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes the raw contacts and data rows this class creates, recognised by the SYNC3 marker
     * together with the conversation tag or the name and phone mimetypes. Unlike applyOperations,
     * it passes provider failures to the caller.
     */
    @Throws(OperationApplicationException::class, RemoteException::class)
    fun deleteOpenConversations() {
        val operationsCore = ArrayList<ContentProviderOperation>()

        // Raw contacts are matched on account plus both tags, whereas the data deletes below carry
        // the sync adapter flag and select only by marker, tag or mimetype.
        operationsCore.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
            .withSelection("${ContactsContract.RawContacts.ACCOUNT_TYPE} = ? AND ${ContactsContract.RawContacts.ACCOUNT_NAME} = "
                + "${"?"}  AND ${ContactsContract.RawContacts.SYNC3} = "
                + "${"?"}  AND ${ContactsContract.RawContacts.SYNC4} = ${"?"} ",
                arrayOf(account.type, account.name, "__ST__", "open_onetoone_chat")).build())


        // Profile rows, whose DATA9 holds the conversation tag written at insert time.
        operationsCore.add(ContentProviderOperation.newDelete(
            ContactsContract.Data.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build())
            .withSelection("${ContactsContract.Data.DATA9} = ? AND ${ContactsContract.Data.SYNC3} = ? ",
                arrayOf("open_onetoone_chat", "__ST__")).build())


        // Name rows, followed by phone rows, that carry the marker in SYNC3.
        operationsCore.add(ContentProviderOperation.newDelete(
            ContactsContract.Data.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build())
            .withSelection("${ContactsContract.Data.MIMETYPE} = ? AND ${ContactsContract.Data.SYNC3} = ? ",
                arrayOf(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "__ST__"))
            .build())


        operationsCore.add(ContentProviderOperation.newDelete(
            ContactsContract.Data.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build())
            .withSelection("${ContactsContract.Data.MIMETYPE} = ? AND ${ContactsContract.Data.SYNC3} = ? ",
                arrayOf(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "__ST__"))
            .build())

        context.contentResolver.applyBatch(ContactsContract.AUTHORITY, operationsCore)
    }

    /**
     * Reconciles the given list with the provider: rows already marked deleted are purged first,
     * then contacts missing from this account are added, and existing ones are left unchanged.
     */
    fun syncContacts(contactsList: ArrayList<Contact>) {

        // Scoping the URI by account and flagging the caller as sync adapter makes the delete
        // below remove rows for good instead of only setting DELETED again.
        val rawContactUri =
            ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(RawContacts.ACCOUNT_NAME, account.name)
                .appendQueryParameter(RawContacts.ACCOUNT_TYPE, account.type)
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build()
        val columns = arrayOf(RawContacts._ID, RawContacts.SYNC1)

        // Delete contacts marked as deleted
        context.contentResolver.query(rawContactUri, columns, RawContacts.DELETED + " = ?",
            arrayOf("1"), null).use { cursor ->
            while (cursor != null && cursor.moveToNext()) {
                // Rows with DELETED = 1 are waiting for the sync adapter to finish them; each is
                // removed by its own call, one round trip per row.
                val id = cursor.getLong(0)

                // Delete by Raw contact ID
                context.contentResolver.delete(rawContactUri, RawContacts._ID + " = ?",
                    arrayOf(id.toString()))
            }
        }

        var alreadyStoredContactId: Long
        val operationsList = ArrayList<ContentProviderOperation>()

        contactsList.forEach { contactFromAPI ->

            // The server's user id of a matched number (SupertextContactsManager.mergeServerContacts).
            if (contactFromAPI.rawName.isNotNullOrBlank()) {
                val contactPhone = contactFromAPI.phoneNumber
                // Only contacts with a non-blank rawName and a plausible number are written; the
                // others still reach the per-contact apply with nothing queued.
                if (PhoneNumber.isPlausible(contactPhone)) {

                    // Reset for every contact, because the callback fires only on a hit and would
                    // otherwise keep the previous contact's id.
                    alreadyStoredContactId = 0

                    findContactIdByPhone(contactPhone!!, arrayOf(RawContacts.CONTACT_ID))
                    { alreadyStoredContactId = it }


                    // A positive id means a raw contact keyed by this number already exists in the
                    // account, so nothing is queued.
                    if (alreadyStoredContactId > 0L) {

                    } else {

                        val name = contactFromAPI.nicknameOrFallback
                        val phoneNumber = contactPhone.cleanPhoneNumber

                        // SYNC1 holds the clean number, the same key findContactIdByPhone
                        // searches, so the next sync finds this row and skips it.
                        operationsList.add(ContentProviderOperation
                            .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account.name)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type)
                            .withValue(ContactsContract.RawContacts.SYNC1, phoneNumber)
                            .withValue(ContactsContract.RawContacts.SYNC3, "__ST__")
                            .withValue(ContactsContract.RawContacts.SYNC4, "open_onetoone_chat")
                            .build())

                        // Every data row refers back to operation 0. That index is right only
                        // because the list is applied and cleared after each contact, leaving this
                        // raw contact insert first in every batch.
                        operationsList.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI.buildUpon()
                                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build())
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.Data.SYNC3, "__ST__")
                            .withValue(ContactsContract.Data.DATA1, name).build())

                        operationsList.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI.buildUpon()
                                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build())
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.Data.DATA1, phoneNumber)
                            .withValue(ContactsContract.Data.SYNC3, "__ST__").build())

                        // Profile row of the app's own mimetype: DATA3 is a label built from the
                        // number, and DATA4 and DATA5 hold the number and the name. Yield is
                        // allowed after it, so the provider may commit there during a long batch.
                        operationsList.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI.buildUpon()
                                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build())
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, context.getString(
                                R.string.st_profile_mimetype))
                            .withValue(ContactsContract.Data.SYNC3, "__ST__")
                            .withValue(ContactsContract.Data.DATA9, "open_onetoone_chat")
                            .withValue(ContactsContract.Data.DATA2, account.name)
                            .withValue(ContactsContract.Data.DATA3,
                                context.getString(R.string.start_conversation_with, phoneNumber))
                            .withValue(ContactsContract.Data.DATA4, phoneNumber)
                            .withValue(ContactsContract.Data.DATA5, name)
                            .withYieldAllowed(true).build())
                    }
                }
            }
            // Applied once per contact, which keeps each batch's back references pointing at its
            // own raw contact.
            operationsList.applyOperations()
            operationsList.clear()
        }

        if (operationsList.isNotEmpty()) {
            operationsList.applyOperations()
            operationsList.clear()
        }
    }

    /**
     * Reads the first requested column of the first raw contact in this account whose SYNC1 equals
     * the clean number; the caller passes CONTACT_ID. The callback runs only for a positive id, so
     * a miss or a null cursor leaves the caller's value unchanged.
     */
    private fun findContactIdByPhone(
        phoneNumber: PhoneNumber,
        columns: Array<String>,
        result: (Long) -> Unit,
    ) {
        var resultContactId = 0L
        val selection =
            RawContacts.SYNC1 + " = ?  AND " + RawContacts.ACCOUNT_TYPE + " = ?  AND " +
                RawContacts.ACCOUNT_NAME + " = ? "

        context.contentResolver.query(RawContacts.CONTENT_URI,
            columns, selection, arrayOf(phoneNumber.cleanPhoneNumber, account.type, account.name), null)
            .use { cursor ->
                if (cursor != null && cursor.moveToNext()) {
                    resultContactId = cursor.getLong(0)
                }
            }
        if (resultContactId > 0L) {
            result.invoke(resultContactId)
        }
    }
}
