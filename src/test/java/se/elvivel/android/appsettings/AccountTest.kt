package se.elvivel.android.appsettings

import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInRule
import se.elvivel.android.ui.appsettings.editaccount.DeleteAccountConfirmationActivity
import se.elvivel.android.ui.appsettings.editaccount.EditAccountActivity
import se.elvivel.librarycurrentuser.CurrentUser

/** My account from the Menu tab: the nickname, logging out and deleting the account. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountTest {
    @get:Rule(order = 0) val processEnd = ProcessEnd.rule
    /**
     * With logIn = false, the rule itself never calls AppJourney.logIn.
     */
    @get:Rule(order = 1) val standIn = StandInRule(quiet = true, logIn = false)
    private val server get() = standIn.server
    /**
     * This is read from Koin on every access instead of being held, because pointAppAt stops Koin
     * and starts it again.
     */
    private val user get() = KoinJavaComponent.get<CurrentUser>(CurrentUser::class.java)

    private fun openAccount(): EditAccountActivity {
        val account = Menu.tap(Menu.open(server), R.string.app_settings_my_account, EditAccountActivity::class.java)
        AppJourney.draw(account, "appsettings-account")
        return account
    }

    private fun enterNickname(account: EditAccountActivity, nickname: String): AlertDialog {
        account.findViewById<android.view.View>(R.id.nickname).performClick()
        AppJourney.idle()
        val dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.editText)!!.setText(nickname)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppJourney.idle()
        return dialog
    }

    /** The server's answer to [token] asking for its account: the status and the body. */
    private fun me(token: String): Pair<Int, String> = OkHttpClient().newCall(
        Request.Builder().url(server.baseUrl() + "/v1/me").header("Auth-Token", token).build()
    ).execute().use { it.code to it.body!!.string() }

    @Test fun aNewNicknameReachesTheServerAndAOneLetterOneIsRefused() {
        val account = openAccount()
        // A one-letter nickname leaves the dialog open with an error on its input layout.
        val refused = enterNickname(account, "B")
        assertTrue(refused.isShowing)
        assertTrue(refused.findViewById<TextInputLayout>(R.id.editTextInputLayout)!!.error != null)
        refused.dismiss()

        enterNickname(account, "Bertil")
        // The screen and the server's account are compared only once CurrentUser holds the new
        // nickname.
        AppJourney.waitUntil { user.nickname == "Bertil" }
        assertEquals("Bertil", account.findViewById<android.widget.TextView>(R.id.nickname).text.toString())
        assertEquals("Bertil", JSONObject(me(user.authToken).second).getJSONObject("account").getString("nickname"))
    }

    @Test fun loggingOutIsConfirmedAndTheServerForgetsTheToken() {
        val account = openAccount()
        // The token is read before logging out, so the server can be asked about it afterwards.
        val token = user.authToken
        // The action_delete menu item opens the logout confirmation, and its negative button must
        // leave the user logged in.
        shadowOf(account).clickMenuItem(R.id.action_delete)
        AppJourney.idle()
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppJourney.idle()
        assertTrue(user.isLogin())

        shadowOf(account).clickMenuItem(R.id.action_delete)
        AppJourney.idle()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The logout counts as done only when a process end was recorded, the user is logged out
        // and the server answers the old token with a 401.
        AppJourney.waitUntil { ProcessEnd.count > 0 && !user.isLogin() && me(token).first == 401 }
    }

    @Test fun theAccountIsDeletedWithTheCodeTheServerSentAndAWrongCodeIsRefused() {
        val account = openAccount()
        val token = user.authToken
        shadowOf(account).clickMenuItem(R.id.action_delete_acc_verif)
        AppJourney.idle()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val confirm = awaitNext(DeleteAccountConfirmationActivity::class.java)
        AppJourney.draw(confirm, "appsettings-delete-account")
        val code = server.lastPin(AppJourney.ME)
        assertEquals(4, code.length)

        val pin = confirm.findViewById<se.elvivel.android.ui.onboarding.PinCodeView>(R.id.pincode_input)
        // The wrong code always differs from the right one: a right code of 1111 gives 2222, and
        // any other gives 1111.
        pin.setCode(if (code == "1111") "2222" else "1111")
        confirm.findViewById<android.view.View>(R.id.confirm_button).performClick()
        // A refused code must show the error toast and keep the user logged in.
        AppJourney.waitUntil { latestToast() == confirm.getString(R.string.title_delete_account_confirm_code_error) }
        assertTrue(user.isLogin())

        pin.setCode(code)
        confirm.findViewById<android.view.View>(R.id.confirm_button).performClick()
        // The 401 is checked only after the app has ended and logged out, using the token read
        // before the deletion.
        AppJourney.waitUntil { ProcessEnd.count > 0 && !user.isLogin() }
        assertEquals(401, me(token).first)
    }
}
