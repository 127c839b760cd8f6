/*
 * Checks the QR screens by decoding what they draw with ZXing, and checks the scanner by handing
 * it pictures as a gallery picker would. shownCode waits until qr_image holds a BitmapDrawable,
 * then decode turns its pixels into text. picture saves a bitmap as a PNG in the cache directory
 * and wraps its file Uri as a picker result. The tests cover three paths: the Menu's QR icon, the
 * main screen's scan item (whose result is passed back to the main screen by hand), and a
 * logged-out start through the intro and onboarding to the login code. Expected texts are built
 * from CurrentUser.userIdSt3.
 */
package se.elvivel.android.appsettings

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInRule
import se.elvivel.android.pointAppAt
import se.elvivel.android.ui.intro.SlidesActivity
import se.elvivel.android.ui.main.LauncherActivity
import se.elvivel.android.ui.onboarding.OnboardingActivity
import se.elvivel.android.ui.qr.QRCodeHelper
import se.elvivel.android.ui.qr.login.LoginQRActivity
import se.elvivel.android.ui.qr.personal.PersonalQRActivity
import se.elvivel.android.ui.qr.personal.PersonalQROnlyActivity
import se.elvivel.librarycurrentuser.CurrentUser

/** The personal and login QR codes: shown with the user's identity, and a scanned code handed back. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrTest {
    @get:Rule val standIn = StandInRule(quiet = true, logIn = false)
    private val server get() = standIn.server
    /**
     * As a getter, user looks up CurrentUser in Koin on each use, so it reads the instance in
     * place at the time of the check.
     */
    private val user get() = KoinJavaComponent.get<CurrentUser>(CurrentUser::class.java)

    /** The text of the QR code [activity] shows, once it shows one. */
    private fun shownCode(activity: Activity): String {
        // The lambda runs again on each call, so the wait sees the drawable once it is set; a
        // drawable that is not a BitmapDrawable fails the cast.
        val image = { activity.findViewById<ImageView>(R.id.qr_image)?.drawable as BitmapDrawable? }
        AppJourney.waitUntil { image() != null }
        return decode(image()!!.bitmap)
    }

    private fun decode(bitmap: Bitmap): String {
        // getPixels fills one ARGB int per pixel, row by row, with the bitmap's width as the
        // stride. RGBLuminanceSource turns these into luminance and HybridBinarizer into black and
        // white; QRCodeReader throws if it finds no code.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }

    /** A picture in the device's gallery, as the picker hands it back. */
    private fun picture(name: String, bitmap: Bitmap): Intent {
        // Each picture gets its own file name, so the blank picture and the code picture do not
        // overwrite each other; PNG is lossless, so the code's pixels stay as they were drawn.
        val file = File(AppJourney.app.cacheDir, "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Intent().setData(Uri.fromFile(file))
    }

    @Test fun theMenusQrIconShowsAnnsOwnCode() {
        val main = Menu.open(server)
        main.findViewById<View>(R.id.iv_open_qr_code).performClick()
        val qr = AppJourney.next(PersonalQROnlyActivity::class.java)
        // The personal code must read qrid:, then the user's id, a bar, and the display name given
        // at login.
        assertEquals("qrid:${user.userIdSt3}|Ann", shownCode(qr))
        AppJourney.draw(qr, "appsettings-personal-qr")
    }

    @Test fun aScannedPersonalCodeComesBackToTheMainScreenAndAPictureWithoutOneIsRefused() {
        AppJourney.logIn(server)
        val main = AppJourney.startApp()
        shadowOf(main).clickMenuItem(R.id.menuScanQrCode)
        // The scan screen is started for a result, so the request is taken from the main
        // activity's shadow and the scanner is built from that intent by hand.
        val started = shadowOf(main).nextStartedActivityForResult
        val scan = Robolectric.buildActivity(PersonalQRActivity::class.java, started.intent).setup().get()
        AppJourney.idle()
        // The screen opens on the code; the user turns to the scanner's tab.
        scan.findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.select()
        AppJourney.idle()
        AppJourney.draw(scan, "appsettings-scan-qr")
        // pick clicks the gallery button, takes the picker request it started for a result, and
        // answers it with RESULT_OK and the given intent.
        fun pick(result: Intent) {
            scan.findViewById<View>(R.id.qr_code_from_gallery).performClick()
            val picker = shadowOf(scan).nextStartedActivityForResult
            shadowOf(scan).receiveResult(picker.intent, Activity.RESULT_OK, result)
            AppJourney.idle()
        }

        // An all-white 200 by 200 picture holds no code, so an AlertDialog must be showing and the
        // scanner must stay open; the dialog is then dismissed before the next pick.
        pick(picture("blank", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }))
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
        assertFalse(scan.isFinishing)
        ShadowDialog.getLatestDialog().dismiss()
        AppJourney.idle()

        // The second picture is rendered by the app's own QRCodeHelper, so the scanner finishes.
        // Its result code and intent are passed back to the main screen, which must set
        // pendingContact with the scanned number.
        val carl = KoinJavaComponent.get<QRCodeHelper>(QRCodeHelper::class.java).renderQr("qrph:+46701111111|Carl")
        pick(picture("carl", carl))
        assertTrue(scan.isFinishing)
        shadowOf(main).receiveResult(started.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        AppJourney.idle()
        val contact = main.inboxViewModel.pendingContact!!
        assertEquals("+46701111111", contact.phoneNumber?.cleanPhoneNumber)
    }

    @Test fun loggedOutTheLoginCodeCarriesTheIdTheServerGaveThisDevice() {
        // The app is pointed at the server without a login, so the launcher leads through the
        // intro slides and onboarding.
        pointAppAt(server)
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        AppJourney.next(SlidesActivity::class.java).findViewById<View>(R.id.start_button).performClick()
        val onboarding = AppJourney.next(OnboardingActivity::class.java)
        // The QR link is clicked only once onboarding has picked a country and shows the link.
        AppJourney.waitUntil { onboarding.viewModel.selectedCountry != null && onboarding.findViewById<View>(R.id.qr_use_text)?.visibility == View.VISIBLE }
        onboarding.findViewById<View>(R.id.qr_use_text).performClick()
        AppJourney.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_qr_info_ok).performClick()

        val login = awaitNext(LoginQRActivity::class.java)
        // Tab 1 is selected before the code is decoded, because the test reads the code from
        // there.
        login.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        val code = shownCode(login)
        AppJourney.draw(login, "appsettings-login-qr")
        // The id must not be blank, and the code is qrid:, the id and a bar with nothing after it;
        // the code itself is the message if the id is blank.
        assertTrue(code, user.userIdSt3.isNotBlank())
        assertEquals("qrid:${user.userIdSt3}|", code)
    }
}
