package se.elvivel.android.attach

import android.provider.MediaStore
import android.view.View
import com.yalantis.ucrop.UCropActivity
import java.awt.Color
import javax.imageio.ImageIO
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import se.elvivel.android.AppJourney
import se.elvivel.android.StandInRule
import se.elvivel.android.R
import se.elvivel.android.appsettings.Menu
import se.elvivel.android.gallerypick.presentation.gallery.GalleryActivity
import se.elvivel.android.ui.appsettings.editaccount.EditAccountActivity
import se.elvivel.android.ui.common.pickavatar.PickImageFragment
import se.elvivel.librarycurrentuser.CurrentUser

/** My account's avatar: a picture from the gallery goes through the crop screen, is uploaded and becomes the avatar. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropTest {
    @get:Rule val standIn = StandInRule(true, logIn = false)
    private val server get() = standIn.server

    /** Waits for the screen [from] starts for a result; gives that request. */
    private fun started(from: android.app.Activity, screen: Class<*>): ShadowActivity.IntentForResult {
        var request: ShadowActivity.IntentForResult? = null
        AppJourney.waitUntil {
            request = shadowOf(from).nextStartedActivityForResult?.takeIf { it.intent.component != null } ?: request
            request != null
        }
        assertEquals(screen.name, request!!.intent.component!!.className)
        return request!!
    }

    @Test fun aGalleryPictureIsCroppedAndBecomesTheAvatar() {
        DeviceFiles.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 21, "red.jpg", "image/jpeg", AttachTestSupport.jpeg(Color.RED, 640, 480))
        val account = Menu.tap(Menu.open(server), R.string.app_settings_my_account, EditAccountActivity::class.java)
        val user = KoinJavaComponent.get<CurrentUser>(CurrentUser::class.java)
        val before = user.imageId
        account.findViewById<View>(R.id.avatar).performClick()
        AppJourney.idle()
        val sheet = account.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<PickImageFragment>().single()
        (AttachTestSupport.shown(sheet.requireView(), account.getString(R.string.existing_photo))!!.parent as View).performClick()
        AppJourney.idle()
        AttachTestSupport.allowRequested(account)

        val pick = started(account, GalleryActivity::class.java)
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, pick.intent).setup().get()
        AppJourney.idle()
        AttachTestSupport.views(gallery.viewBinding.mediaGrid).first { it.id == R.id.layout_click }.performClick()
        AppJourney.idle()
        gallery.viewBinding.fabPrimary.performClick()
        AppJourney.idle()
        shadowOf(account).receiveResult(pick.intent, shadowOf(gallery).resultCode, shadowOf(gallery).resultIntent)
        AppJourney.idle()

        val cropRequest = started(account, UCropActivity::class.java)
        val crop = Robolectric.buildActivity(UCropActivity::class.java, cropRequest.intent).setup().get()
        AppJourney.waitUntil { crop.findViewById<com.yalantis.ucrop.view.UCropView>(com.yalantis.ucrop.R.id.ucrop).cropImageView.drawable != null }
        AppJourney.draw(crop, "crop-01-avatar")
        shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop)
        AppJourney.waitUntil { crop.isFinishing }
        shadowOf(account).receiveResult(cropRequest.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        AppJourney.waitUntil { user.imageId != before }
        assertNotEquals(before, user.imageId)
        // The stand-in holds the upload as Ann's image: the 640x480 picture cropped square (from the bitmap the screen loaded).
        val me = OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "/v1/me").header("Auth-Token", user.authToken).build())
            .execute().use { JSONObject(it.body!!.string()) }.getJSONObject("account").getJSONObject("image")
        assertEquals(user.imageId, me.getLong("id"))
        val image = ImageIO.read(AttachTestSupport.download(me.getJSONObject("meta").getString("url")).inputStream())
        assertEquals(image.height, image.width)
    }
}
