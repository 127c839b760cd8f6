/*
 * Handles a contacts data URI from the phonebook and routes the user either to an existing chat or
 * to chat creation. onCreate checks, in order, that the user is logged in, that READ_CONTACTS is
 * granted and that the intent carries data. Any failure shows a toast and finishes, and the first
 * two failures also start LauncherActivity. The first row of the URI is then read. DATA9 names the
 * action: DATA1 carries the chat id for "open_conversation_chat", while DATA4 (the number) and
 * DATA5 (the name) serve "open_onetoone_chat". Every path ends in finish().
 */
package se.elvivel.android.phonebook

import android.Manifest
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.provider.ContactsContract
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

import se.elvivel.android.R

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking

import org.koin.java.KoinJavaComponent

import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.contact.ContactBuilder
import se.elvivel.android.permission.PermissionGroup
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.chatcreation.ChatCreationOptions
import se.elvivel.android.ui.main.LauncherActivity
import se.elvivel.android.ui.main.LauncherActivity.Companion.createChatStack
import se.elvivel.android.ui.main.LauncherActivity.Companion.openChatStack
import se.elvivel.librarycurrentuser.PhoneNumber

class PhonebookRouterActivity : AppCompatActivity(), CoroutineScope {

    override val coroutineContext: CoroutineContext = Dispatchers.IO + Job()

    /**
     * Resolved lazily through Koin on first access, which is the login check in onCreate.
     */
    private val repository: Repository by KoinJavaComponent.inject(Repository::class.java)

    /**
     * Shared by the failure paths. It shows the generic retry message and closes the activity.
     */
    fun showErrorAndFinish() {
        val message = getString(R.string.error_occurred_please_retry_later)
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Handle the splash screen transition.
        val splashScreen = installSplashScreen()

        // Returning false releases the splash screen at the first frame instead of holding it.
        splashScreen.setKeepOnScreenCondition {
            return@setKeepOnScreenCondition false
        }

        // A logged-out user is sent to LauncherActivity and still sees the error toast.
        if (!repository.currentUser.isLoggedIn()) {
            startActivity(Intent(this, LauncherActivity::class.java))
            showErrorAndFinish()
            return
        }

        val permissionGroup = PermissionGroup(
            this,
            10,
            listOf(Manifest.permission.READ_CONTACTS)
        )

        // Only the granted state is checked here. When the permission is missing, the user goes to
        // LauncherActivity with a toast naming the app.
        if (!permissionGroup.isGranted()) {
            startActivity(Intent(this, LauncherActivity::class.java))
            Toast.makeText(
                this,
                getString(R.string.no_permission_for_x, getString(R.string.app_name)),
                Toast.LENGTH_LONG
            ).show()
            finish()
            return
        }

        if (intent.data == null) {
            showErrorAndFinish()
            return
        }

        // The lookups below use these array positions: 0 is the action, 1 the chat id, 2 the phone
        // number and 3 the name.
        val filePathColumn = arrayOf(
            ContactsContract.RawContacts.Data.DATA9,
            ContactsContract.RawContacts.Data.DATA1,
            ContactsContract.RawContacts.Data.DATA4,
            ContactsContract.RawContacts.Data.DATA5,
        )

        var cursor: Cursor? = null
        try {
            cursor = contentResolver.query(intent.data!!, filePathColumn, null, null, null)
            if (cursor == null) {
                showErrorAndFinish()
                return
            }
            // An empty result is treated like a failed query.
            if (!cursor.moveToFirst()) {
                showErrorAndFinish()
                return
            }

            val action = cursor.getString(cursor.getColumnIndex(filePathColumn[0]))
            // An existing chat id goes straight to the chat screen stack.
            if (action == "open_conversation_chat") {
                val chatId = cursor.getLong(cursor.getColumnIndex(filePathColumn[1]))
                openChatStack(this, ChatID.fromValue(chatId)).startActivities()
                finish()
                return
            }
            // runBlocking lets the suspend repository lookup run inside onCreate, blocking the
            // main thread until it finishes. The cursor stays open for the name read because the
            // finally block runs afterward.
            if (action == "open_onetoone_chat") {
                // phonebook integration
                runBlocking {
                    val phoneNumberString = cursor.getString(cursor.getColumnIndex(filePathColumn[2]))
                    val phoneNumber = PhoneNumber.create(phoneNumberString)

                    val chatId = repository.getOneToOneChatIdByPhoneNumber(phoneNumber)

                    // With no valid one-to-one chat, a contact is built from the row's name and
                    // number and chat creation is opened with a null source.
                    if (ChatID.isValidId(chatId)) {
                        openChatStack(this@PhonebookRouterActivity, chatId).startActivities()
                    } else {
                        val name = cursor.getString(cursor.getColumnIndex(filePathColumn[3]))
                        val contact = ContactBuilder().apply {
                            fallbackName = name
                            this.phoneNumber = phoneNumber
                        }.build()
                        createChatStack(
                            this@PhonebookRouterActivity,
                            ChatCreationOptions.fromContactWithSource(contact, null)
                        ).startActivities()
                    }
                    finish()
                }
            } else {
                // Any action other than the two handled values ends in the error toast.
                showErrorAndFinish()
            }
        } finally {
            cursor?.close()
            // Runs on every path, including exceptions from the query or the lookup, so the cursor
            // is closed and the activity always finishes.
            finish()
        }
    }

    companion object
}
