package se.elvivel.android.stories

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import se.elvivel.android.AppJourney
import se.elvivel.android.StandInUser
import se.elvivel.android.gallerypick.domain.GalleryPickResults
import se.elvivel.android.domain.attachments.AttachmentOutgoingQuality
import stubs.server.StubServer

/** Shared steps of the stories, sticker and marketing job tests. */
object StoriesTestSupport {

    /** The main screen once its inbox (with the story strip) is up. */
    fun mainScreen(): se.elvivel.android.ui.main.MainActivity {
        val main = AppJourney.startApp()
        try {
            AppJourney.waitUntil(15_000) { main.findViewById<android.view.View>(se.elvivel.android.R.id.add_story_layout)?.isShown == true }
        } finally {
            AppJourney.draw(main, "stories-00-Main")
        }
        return main
    }

    /** The bottom bar's Menu page, then the row titled [titleRes]. */
    fun openMenuRow(main: se.elvivel.android.ui.main.MainActivity, titleRes: Int) {
        val bar = main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(se.elvivel.android.R.id.bottom_navigation)
        bar.selectedItemId = se.elvivel.android.R.id.navigation_menu
        val title = main.getString(titleRes)
        val rows = { main.findViewById<androidx.recyclerview.widget.RecyclerView>(se.elvivel.android.R.id.rv_options) }
        fun row() = rows()?.let { list -> (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { row -> row.findAllTexts().contains(title) } }
        try {
            AppJourney.waitUntil { row() != null }
        } finally {
            AppJourney.draw(main, "stories-00-Menu")
        }
        // The tap lands on the title; the nearest view with a click listener takes it.
        var target: android.view.View = firstText(row()!!, title)!!
        while (!target.hasOnClickListeners()) target = target.parent as android.view.View
        target.performClick()
    }

    private fun firstText(v: android.view.View, text: String): android.view.View? = when (v) {
        is android.widget.TextView -> v.takeIf { it.text.toString() == text }
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { firstText(v.getChildAt(it), text) }
        else -> null
    }

    private fun android.view.View.findAllTexts(): List<String> = when (this) {
        is android.widget.TextView -> listOf(text.toString())
        is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).findAllTexts() }
        else -> emptyList()
    }

    /** The first view of [type] in [root]'s tree, depth first. */
    fun <V : android.view.View> firstOf(root: android.view.View, type: Class<V>): V? = when {
        type.isInstance(root) -> type.cast(root)
        root is android.view.ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { firstOf(root.getChildAt(it), type) }
        else -> null
    }

    /** The system's permission dialog answered "allow" for the activity's last request. */
    fun allowPermissions(activity: Activity) {
        val request = shadowOf(activity).lastRequestedPermission ?: return
        shadowOf(AppJourney.app).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        AppJourney.idle()
    }

    /** The system's permission dialog answered "deny" for the activity's last request. */
    fun denyPermissions(activity: Activity) {
        val request = shadowOf(activity).lastRequestedPermission!!
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        AppJourney.idle()
    }

    /** A picture of one colour in the app's cache, as the device's gallery hands it over. */
    fun picture(name: String, color: Int): Uri {
        val file = File(AppJourney.app.cacheDir, "$name.png")
        val bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawColor(color)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** The gallery picker the activity opened (request 100) returns [pictures]. */
    fun pickFromGallery(activity: Activity, vararg pictures: Uri) {
        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // The permission requests before it are started for a result too.
        AppJourney.waitUntil {
            started = shadowOf(activity).nextStartedActivityForResult
            started != null && started!!.requestCode == 100 && started!!.intent.action != "android.content.pm.action.REQUEST_PERMISSIONS"
        }
        val results = GalleryPickResults(ArrayList(pictures.mapIndexed { i, uri ->
            GalleryPickResults.PickResult(uri, "p$i.png", 1, false, AttachmentOutgoingQuality.values().first())
        }))
        shadowOf(activity).receiveResult(started!!.intent, Activity.RESULT_OK,
            Intent().putExtra("media_selection_results", results))
        AppJourney.idle()
    }

    /** Hands [screen]'s result back to [caller], which started it for a result (as the system does). */
    fun returnResult(caller: Activity, screen: Activity) {
        var started: org.robolectric.shadows.ShadowActivity.IntentForResult?
        do { started = shadowOf(caller).nextStartedActivityForResult }
        while (started != null && started.intent.component?.className != screen.javaClass.name)
        shadowOf(caller).receiveResult(started!!.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        AppJourney.idle()
    }

    /** Runs the service of [type] the app started (past others, e.g. Firebase's), as the system does, and gives it back. */
    fun <S : android.app.Service> runStartedService(type: Class<S>): S {
        var intent: Intent?
        do { intent = shadowOf(AppJourney.app).nextStartedService }
        while (intent != null && intent.component?.className != type.name)
        checkNotNull(intent) { "${type.simpleName} was not started" }
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get()
    }

    /** [user]'s story feed on the stand-in: story id to its JSON. */
    fun feed(user: StandInUser): Map<String, JSONObject> {
        val list = user.call("GET", "/v2/stories/feed").getJSONArray("stories")
        return (0 until list.length()).map { list.getJSONObject(it) }.associateBy { it.getString("id") }
    }

    /** A story by [user] on the stand-in, from a fresh picture: its id. */
    fun postStory(server: StubServer, user: StandInUser, privacy: String = "public"): String {
        val uri = picture("story_${System.nanoTime()}", Color.MAGENTA)
        val file = File(uri.path!!)
        val body = okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
            .addFormDataPart("file", file.name, file.asRequestBody("image/png".toMediaType())).build()
        val request = okhttp3.Request.Builder().url(server.baseUrl() + "/v2/stories/file")
            .header("Auth-Token", server.loginToken(user.phone, user.nickname)).post(body).build()
        val fileId = okhttp3.OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }
            .getJSONObject("file").getString("id")
        return user.callJson("POST", "/v2/stories", JSONObject().put("file_id", fileId).put("privacy", privacy))
            .getJSONObject("story").getString("id")
    }
}
