/*
 * Checks the avatar flows on the account screen. A 640x480 gallery picture goes through the crop
 * screen and upload, and then becomes the user's avatar, which is verified against the server. A
 * second test makes sure the avatar's camera is opened for photos only. Both start from the shared
 * helper tapAvatarSheetRow, which opens the picker sheet and taps a labelled row.
 */
package se.elvivel.android.attach

import android.hardware.Camera
import android.provider.MediaStore
import android.view.View
import com.yalantis.ucrop.UCropActivity
import java.awt.Color
import javax.imageio.ImageIO
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import se.elvivel.android.AppJourney
import se.elvivel.android.StandInRule
import se.elvivel.android.R
import se.elvivel.android.appsettings.Menu
import se.elvivel.android.ui.appsettings.editaccount.EditAccountActivity
import se.elvivel.android.ui.camera.CameraXActivity
import se.elvivel.android.ui.camera.SupertextCamera
import se.elvivel.android.ui.common.pickavatar.PickImageFragment
import se.elvivel.librarycurrentuser.CurrentUser

/** My account's avatar: a picture from the gallery goes through the crop screen, is uploaded and becomes the avatar. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropTest {
    /**
     * The rule starts logged out; Menu.open receives the server and leads into the app's settings
     * menu.
     */
    @get:Rule val standIn = StandInRule(true, logIn = false)
    private val server get() = standIn.server

    /** Opens the avatar's picker sheet on the account screen and taps its row [label]. */
    private fun tapAvatarSheetRow(account: EditAccountActivity, label: Int) {
        // Tapping the avatar shows the picker sheet.
        account.findViewById<View>(R.id.avatar).performClick()
        AppJourney.idle()
        // The sheet is a child fragment of one of the activity's fragments, so every top
        // fragment's children are searched. single() fails if zero or several sheets are found.
        val sheet = account.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<PickImageFragment>().single()
        (AttachTestSupport.shown(sheet.requireView(), account.getString(label))!!.parent as View).performClick()
        AppJourney.idle()
        // Lets the screen get past any permission request that the row started.
        AttachTestSupport.allowRequested(account)
    }

    @Test fun aGalleryPictureIsCroppedAndBecomesTheAvatar() {
        // A red 640x480 JPEG is put in the media store under id 21, so the gallery has one picture
        // that is not square.
        DeviceFiles.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 21, "red.jpg", "image/jpeg", AttachTestSupport.jpeg(Color.RED, 640, 480))
        val account = Menu.tap(Menu.open(server), R.string.app_settings_my_account, EditAccountActivity::class.java)
        // The CurrentUser held in Koin; its imageId changes once the new avatar has been saved.
        val user = KoinJavaComponent.get<CurrentUser>(CurrentUser::class.java)
        val before = user.imageId
        tapAvatarSheetRow(account, R.string.existing_photo)

        AttachTestSupport.pickFromGallery(account, 0)
        // Accepts the crop screen as it opens, without moving the frame, and saves a screenshot
        // under the given name.
        AttachTestSupport.cropAsItStands(account, AttachTestSupport.startedForResult(account, UCropActivity::class.java).intent, "crop-01-avatar")
        AppJourney.waitUntil { user.imageId != before }
        assertNotEquals(before, user.imageId)
        // The stand-in holds the upload as Ann's image: the 640x480 picture cropped square (from the bitmap the screen loaded).
        val me = OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "/v1/me").header("Auth-Token", user.authToken).build())
            .execute().use { JSONObject(it.body!!.string()) }.getJSONObject("account").getJSONObject("image")
        assertEquals(user.imageId, me.getLong("id"))
        val image = ImageIO.read(AttachTestSupport.download(me.getJSONObject("meta").getString("url")).inputStream())
        // The source was 640x480, so equal sides show that the cropped square is what went up, not
        // the original.
        assertEquals(image.height, image.width)
    }

    /**
     * A legacy camera is added so that the camera can be opened; the finally block clears the
     * static camera info even if an assertion fails.
     */
    @Test fun theAvatarsCameraTakesPhotos() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        try {
            val account = Menu.tap(Menu.open(server), R.string.app_settings_my_account, EditAccountActivity::class.java)
            tapAvatarSheetRow(account, R.string.photo)
            val camera = AttachTestSupport.startedForResult(account, CameraXActivity::class.java).intent
            // The camera's settings travel as the serializable "options" extra; for an avatar they
            // must allow photos and no video recording.
            val options = camera.getSerializableExtra("options") as SupertextCamera.CameraOptions
            assertTrue(options.allowPhoto)
            assertFalse(options.allowVideoRecording)
        } finally {
            ShadowCamera.clearCameraInfo()
        }
    }
}
