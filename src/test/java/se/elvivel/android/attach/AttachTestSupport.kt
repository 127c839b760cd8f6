package se.elvivel.android.attach

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Rule
import se.elvivel.android.AppJourney
import se.elvivel.android.StandInRule
import se.elvivel.android.StandInUser
import se.elvivel.android.ui.chatview.ChatViewActivity
import se.elvivel.android.ui.main.MainActivity
import stubs.server.StubServer

/** The attachment tests' files and views: what a camera, a gallery or another user hands the app. */
object AttachTestSupport {
    private val http = OkHttpClient()

    fun jpeg(color: Color, w: Int = 64, h: Int = 48): ByteArray = ByteArrayOutputStream().also {
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { this.color = color; fillRect(0, 0, w, h) }
        ImageIO.write(img, "jpg", it)
    }.toByteArray()

    /** The head of an MP4 file (its ftyp box): the host cannot decode video, only keep and send it. */
    val mp4: ByteArray = byteArrayOf(0, 0, 0, 24) + "ftypisom".toByteArray() + byteArrayOf(0, 0, 2, 0) + "isommp41".toByteArray()

    /** [user] uploads a file to the stand-in and sends it to [chatId] without a caption; gives the message id. */
    fun sendFile(server: StubServer, user: StandInUser, chatId: Long, name: String, mime: String, data: ByteArray): Long {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", name, data.toRequestBody(mime.toMediaType())).build()
        val token = server.loginToken(user.phone, user.nickname)
        val request = Request.Builder().url(server.baseUrl() + "/v2/filestorage/file").header("Auth-Token", token).post(body).build()
        val fileId = http.newCall(request).execute().use { JSONObject(it.body!!.string()).getJSONObject("file").getString("id") }
        return user.callJson("POST", "/v2/conversations/$chatId/messages", JSONObject()
            .put("attachment", JSONObject().put("type", "file").put("id", fileId))
            .put("created_at", System.currentTimeMillis() / 1000).put("client_id", System.nanoTime() % 1_000_000_000)).getLong("id")
    }

    /** The stand-in with Ann logged in and online, and Carl's group "Trip" with her (then [setUp]). */
    fun tripRule(setUp: StandInRule.() -> Unit = {}) = StandInRule(true) {
        trip = carl.group("Trip", mapOf(AppJourney.ME to "Ann"))
        AppJourney.goOnline()
        setUp()
    }

    /** The chat's messages as the stand-in keeps them, oldest first. */
    fun serverMessages(user: StandInUser, chatId: Long): List<JSONObject> {
        val list = user.call("GET", "/v2/conversations/$chatId/messages").getJSONArray("messages")
        return (0 until list.length()).map { list.getJSONObject(it) }
    }

    /**
     * Waits for [from] to start [screen] for a result; gives that request. Screens started for a result
     * before it (such as [from] itself, opened for a result) are passed over: the start may come late.
     */
    fun startedForResult(from: android.app.Activity, screen: Class<*>): org.robolectric.shadows.ShadowActivity.IntentForResult {
        var request: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        AppJourney.waitUntil {
            request = org.robolectric.Shadows.shadowOf(from).nextStartedActivityForResult?.takeIf { it.intent.component?.className == screen.name } ?: request
            request != null
        }
        return request!!
    }

    /** The app's gallery screen that [from] started: its picture [cell] (newest first) picked and handed back. */
    fun pickFromGallery(from: android.app.Activity, cell: Int) {
        val pick = startedForResult(from, se.elvivel.android.gallerypick.presentation.gallery.GalleryActivity::class.java)
        val gallery = org.robolectric.Robolectric.buildActivity(se.elvivel.android.gallerypick.presentation.gallery.GalleryActivity::class.java, pick.intent).setup().get()
        AppJourney.idle()
        views(gallery.viewBinding.mediaGrid).filter { it.id == se.elvivel.android.R.id.layout_click }[cell].performClick()
        AppJourney.idle()
        gallery.viewBinding.fabPrimary.performClick()
        AppJourney.idle()
        org.robolectric.Shadows.shadowOf(from).receiveResult(pick.intent, org.robolectric.Shadows.shadowOf(gallery).resultCode, org.robolectric.Shadows.shadowOf(gallery).resultIntent)
        AppJourney.idle()
    }

    /** The crop screen [from] started for [request] crops the picture as it stands (drawn to [png], if named); its answer goes back to [from]. */
    fun cropAsItStands(from: android.app.Activity, request: android.content.Intent, png: String? = null) {
        val crop = org.robolectric.Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity::class.java, request).setup().get()
        AppJourney.waitUntil { crop.findViewById<com.yalantis.ucrop.view.UCropView>(com.yalantis.ucrop.R.id.ucrop).cropImageView.drawable != null }
        png?.let { AppJourney.draw(crop, it) }
        org.robolectric.Shadows.shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop)
        AppJourney.waitUntil { crop.isFinishing }
        org.robolectric.Shadows.shadowOf(from).receiveResult(request, org.robolectric.Shadows.shadowOf(crop).resultCode, org.robolectric.Shadows.shadowOf(crop).resultIntent)
    }

    fun download(url: String): ByteArray = http.newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }

    fun views(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)

    fun texts(root: View): List<String> = views(root).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

    /** Waits for the inbox row named [name], taps it, and builds the chat screen it starts. */
    fun openChat(main: MainActivity, name: String): ChatViewActivity {
        AppJourney.waitUntil { shown(main.window.decorView, name) != null }
        var row: View = shown(main.window.decorView, name)!!
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        return AppJourney.next(ChatViewActivity::class.java)
    }

    fun shown(root: View, text: String): TextView? =
        views(root).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text }

    /** The input's attach button, then the overlay entry labelled [label]. */
    fun tapOverlayEntry(chat: ChatViewActivity, label: String) {
        chat.viewBinding.inputMessage.viewBinding.attachButton.performClick()
        AppJourney.idle()
        val dialog = chat.addAttachmentOverlayDialog
        var entry: View = checkNotNull(shown(dialog.window!!.decorView, label)) { "no overlay entry $label" }
        while (entry.id != se.elvivel.android.R.id.layout) entry = entry.parent as View
        entry.performClick()
        AppJourney.idle()
    }

    /** Draws a dialog's window (the overlay, a picker) to target/screens/[name].png. */
    fun drawWindow(view: View, name: String) {
        AppJourney.idle()
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        java.io.File("target/screens").apply { mkdirs() }.resolve("$name.png").outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }

    /** The shown views of the chat's message list that carry [id] (a row's attachment view). */
    fun rowViews(chat: ChatViewActivity, id: Int): List<View> =
        views(chat.viewBinding.listMessages).filter { it.id == id && it.isShown }

    /** The messages of [chatId] on the stand-in that carry an attachment of [type]. */
    fun serverAttachments(user: StandInUser, chatId: Long, type: String): List<JSONObject> =
        serverMessages(user, chatId).mapNotNull { it.optJSONObject("attachment") }.filter { it.optString("type") == type }

    /**
     * The app's send service, as the system creates it when the app binds it for a media send (the
     * host runs no service by itself). Destroy it after the test: its running flag is static.
     */
    fun sendService(): org.robolectric.android.controller.ServiceController<se.elvivel.android.app.message.SendMessageService> =
        org.robolectric.Robolectric.buildService(se.elvivel.android.app.message.SendMessageService::class.java).create()

    /** The last start of a service of [type] that the app asked the system for (the host starts none itself). */
    fun startedService(type: Class<*>): android.content.Intent? =
        generateSequence { org.robolectric.Shadows.shadowOf(AppJourney.app).nextStartedService }
            .filter { it.component?.className == type.name }.lastOrNull()

    /** The system's permission dialog answers [activity]'s last request: allowed. */
    fun allowRequested(activity: android.app.Activity) {
        val request = checkNotNull(org.robolectric.Shadows.shadowOf(activity).lastRequestedPermission) { "no permission asked" }
        org.robolectric.Shadows.shadowOf(AppJourney.app).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { android.content.pm.PackageManager.PERMISSION_GRANTED })
        AppJourney.idle()
    }
}

/** [AttachTestSupport.tripRule] (then [setUp]) with the app's send service running; it goes after. */
abstract class TripWithSendService(setUp: StandInRule.() -> Unit = {}) {
    @get:Rule val standIn = AttachTestSupport.tripRule { setUp(); sendService = AttachTestSupport.sendService() }
    val carl get() = standIn.carl
    val trip get() = standIn.trip
    private lateinit var sendService: org.robolectric.android.controller.ServiceController<*>

    @After fun endTrip() { sendService.destroy() }
}
