/*
 * Extension helpers for Android screens. Callback-based views become cold Flows: a listener is
 * attached when collection starts and detached in awaitClose when it ends, while other operators
 * count, map or collect flows. Other helpers format byte counts, hash the signing certificate,
 * read JSON from raw resources, and start activities for links, SMS, contacts and restarts. The
 * permission wrappers all go through PermissionGroup.request or requestFromFragment and turn its
 * listener callbacks into lambdas.
 */
package se.elvivel.android.util.extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.widget.Toast
import androidx.annotation.RawRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputLayout
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Serializable
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DecimalFormat
import kotlin.math.abs
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transform
import org.json.JSONException
import org.json.JSONObject
import se.mitarix.utils.showToastResId
import se.elvivel.android.R
import se.elvivel.android.permission.PermissionGroup
import se.elvivel.android.permission.PermissionRequestListener
import se.elvivel.android.report.ExceptionReporter

/**
 * Each collection replaces whatever click listener the view had; when the collector stops, the
 * listener is set to null rather than restored.
 */
fun AppCompatTextView.clicks() = callbackFlow {
    val listener = View.OnClickListener {
        // trySend does not suspend: a click that the channel cannot take is dropped.
        trySend(Unit)
    }
    this@clicks.setOnClickListener(listener)
    awaitClose { this@clicks.setOnClickListener(null) }
}

// Emits an event only once 10 events have followed each other with less than 500 ms in between
fun <T> Flow<T>.filterFirstEvents() = flow {
    // The counter and timestamp are local to one collection, so each collector counts on its own.
    var eventCount = 0
    var previousTimeStamp = 0L

    this@filterFirstEvents.collect { event ->
        val currentTime = System.currentTimeMillis()

        // With previousTimeStamp at 0 the first gap is huge, so counting starts from 0: events 1
        // to 11 arriving 100 ms apart give counts 0 to 10, and only the eleventh is emitted.
        val diff = abs(currentTime - previousTimeStamp)

        // A gap of 500 ms or more restarts the run rather than just skipping that event.
        if (diff < 500) {
            eventCount++
        } else {
            eventCount = 0
        }

        if (eventCount >= 10) {
            eventCount = 0
            previousTimeStamp = 0
            emit(event)
        }

        previousTimeStamp = System.currentTimeMillis()
    }
}

/**
 * A null upstream value is emitted as null and the mapper is not called for it.
 */
fun <T, R> Flow<T>.mapOnNotNull(mapper: suspend (T) -> R): Flow<R?> = transform { value ->
    emit(value?.run { mapper(value) })
}

fun Long.formatBytes(): String {
    // Values below 1024, negative ones included, are printed as plain bytes.
    if (this < 1024) return "$this B"
    // z is the unit index, the position of the top set bit divided by 10. For 1536 the top bit is
    // 10, so z is 1 and the result is 1536/1024, shown as "1.5 KB" with at most one decimal.
    val z = (63 - java.lang.Long.numberOfLeadingZeros(this)) / 10
    return DecimalFormat("#,##0.#").format(this.toDouble() / (1L shl z * 10)) + " " + arrayOf("B", "KB", "MB", "GB", "TB", "PB", "EB")[z]
}

fun Context.getSignatureHash(): String {
    try {
        // Only the first signature is hashed; with no signatures or a caught failure the result is
        // an empty string.
        val info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        val signatures = info.signatures
        if (!signatures.isNullOrEmpty()) {
            // "SHA" names SHA-1 in the Java security providers.
            val md = MessageDigest.getInstance("SHA")
            md.update(signatures[0].toByteArray())
            // Flag 0 is Base64.DEFAULT, which ends the text with a newline; trim removes it.
            val key = Base64.encodeToString(md.digest(), 0)
            return if (!TextUtils.isEmpty(key)) key.trim() else ""
        }
    } catch (e1: PackageManager.NameNotFoundException) {
        e1.printStackTrace()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    }

    return ""

}

/**
 * Returns null when the resource cannot be read or is not a JSON object; parse failures are also
 * passed to ExceptionReporter.
 */
fun Resources.readJsonResource(@RawRes resource: Int): JSONObject? {
    var input: InputStream? = null
    try {
        input = openRawResource(resource)
        val builder = StringBuilder()
        val reader = BufferedReader(InputStreamReader(input, "UTF-8"))
        builder.append(InputStreamReader(input, "UTF-8").buffered().use { it.readText() })
        reader.close()
        return JSONObject(builder.toString())
    } catch (e: JSONException) {
        ExceptionReporter.recordJsonParseFailure(e, "GetJsonFromLocalDefaultAppConfigFile JSONFail")
        e.printStackTrace()

        return null
    } catch (e: IOException) {
        e.printStackTrace()
        return null
    } finally {
        try {
            input?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }
}

/**
 * The receiver is the key. A missing key and an explicit JSON null both give null.
 */
fun String.optStringOrNull(json: JSONObject): String? {
    return if (json.has(this) && !json.isNull(this)) json.getString(this) else null
}

/**
 * Returns the given object unchanged when the key is absent; a present value that is not an object
 * makes getJSONObject throw JSONException.
 */
fun String.getNestedJsonObject(json: JSONObject): JSONObject {
    var result = json

    if (json.has(this)) {
        result = json.getJSONObject(this)
    }

    return result
}

fun <T : Serializable> Intent.getSerializableExtraCompat(clazz: Class<T>): T? {
    // From API 33 the typed overload checks the class; before that the cast is unchecked, so a
    // wrong type only fails where the value is used.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // The extra is always read under the key "data". A missing extra gives null.
        getSerializableExtra("data", clazz)
    } else {
        @Suppress("DEPRECATION", "UNCHECKED_CAST") (getSerializableExtra("data") as T?)
    }
}

fun CharSequence?.isNotNullOrBlank(): Boolean {
    // True only for non-null text with at least one non-whitespace character.
    return !(this == null || this.isBlank())
}

fun Fragment.openLink(link: String) {
    // Does nothing when the fragment has no activity.
    activity?.let {
        it.openLink(link)
    }
}

fun FragmentActivity.openLink(link: String) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    } catch (e: ActivityNotFoundException) {
        if (Uri.parse(link).scheme == null) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://$link")))
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(this, getString(R.string.generic_error_no_app_to_handle_intent), Toast.LENGTH_LONG).show()
            }

        } else {
            Toast.makeText(this, getString(R.string.generic_error_no_app_to_handle_intent), Toast.LENGTH_LONG).show()
        }
    }
}

/**
 * onSuccess means an activity was started, not that a message was sent.
 */
fun Activity.sendSms(phoneNumber: String, message: String? = null, onSuccess: () -> Unit, onFail: (Exception) -> Unit) {
    try {
        // First tries the messaging app through its MIME type; any exception falls back to an
        // smsto: SENDTO intent carrying the same body.
        val sendIntent = Intent(Intent.ACTION_VIEW)
        sendIntent.type = "vnd.android-dir/mms-sms"
        sendIntent.putExtra("address", phoneNumber)
        sendIntent.putExtra("sms_body", message)
        startActivity(sendIntent)
        onSuccess()
    } catch (e: Exception) {
        e.printStackTrace()

        try {
            val uri = Uri.parse("smsto:$phoneNumber")
            val intent = Intent(Intent.ACTION_SENDTO, uri)
            intent.putExtra("sms_body", message)
            startActivity(intent)
            onSuccess()
        } catch (e: Exception) {
            e.printStackTrace()

            // onFail receives the exception from the fallback attempt, not the first one.
            onFail(e)
        }
    }
}

/**
 * Opens the messaging screen with no body text.
 */
fun Activity.openSMSApp(phoneNumber: String, onSuccess: () -> Unit = {}, onFail: (Exception) -> Unit = {}) {
    sendSms(phoneNumber, null, onSuccess, onFail)
}

fun Activity.insertContact(phoneNumber: String, name: String) {
    // Unlike openLink and sendSms, nothing here catches a missing handler, so
    // ActivityNotFoundException reaches the caller.
    val intent = Intent(ContactsContract.Intents.Insert.ACTION)
    intent.type = ContactsContract.Contacts.CONTENT_TYPE

    intent.putExtra(ContactsContract.Intents.Insert.NAME, name)
    intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber)

    startActivity(intent)
}

fun Activity.requestPermission(permission: PermissionGroup, onFail: (() -> Unit)? = null, onSuccess: () -> Unit) = permission.request(object : PermissionRequestListener {
    // A permanent denial runs neither callback and shows no toast.
    override fun onPermanentlyDenied() {
    }

    override fun onDenied() {
        // Without onFail, a denial shows the generic permission toast instead.
        if (onFail != null) {
            onFail()
        } else {
            showToastResId(R.string.generic_invalid_permission)
        }
    }

    override fun onGranted() {
        onSuccess()
    }
})

/**
 * Asks for the permission group and runs onGranted or onDenied with the answer; a permanent denial
 * counts as denied.
 */
fun Activity.requestPermissionCallback(permission: PermissionGroup, onGranted: () -> Unit, onDenied: () -> Unit) =
    permission.request(object : PermissionRequestListener {
        override fun onGranted() = onGranted()
        override fun onDenied() = onDenied()
        override fun onPermanentlyDenied() {}
    })

/**
 * Same as the Activity version but asks through the fragment; if the fragment has no context when
 * denied, no toast appears.
 */
fun Fragment.requestPermission(permission: PermissionGroup, onFail: (() -> Unit)? = null, onSuccess: () -> Unit) = permission.requestFromFragment(this, object : PermissionRequestListener {
    override fun onPermanentlyDenied() {
    }

    override fun onDenied() {
        if (onFail != null) {
            onFail()
        } else {
            context?.showToastResId(R.string.generic_invalid_permission)
        }
    }

    override fun onGranted() {
        onSuccess()
    }
})

fun Context.restartApp() {
    // Starts the launcher activity in a fresh task, then ends the process with status 0; the exit
    // happens even when no launch intent is found.
    val intent = packageManager.getLaunchIntentForPackage(packageName)
    if (intent != null) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
    Runtime.getRuntime().exit(0)
}

/**
 * Suspends until the flow completes. A repeated key keeps its first position in the map but takes
 * the last value.
 */
suspend fun <K, V, P: Pair<K, V>> Flow<P>.toMap(): Map<K, V> {
    val map = LinkedHashMap<K, V>()
    collect { map[it.first] = it.second }
    return map
}

/**
 * Emits true or false once typing has paused for 1000 ms; if the layout has no EditText no watcher
 * is added and nothing is ever emitted.
 */
fun TextInputLayout.validationFlow(errorResId: String, validator: (String) -> Boolean = { it.isNotBlank() }): Flow<Boolean> {
    return callbackFlow {
        val watcher: TextWatcher? = editText?.let {
            val textWatcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s != null) {
                        // Sends the layout itself, so later steps read the text present when they
                        // run rather than the text of this change.
                        trySend(this@validationFlow)
                    }
                }
            }
            it.addTextChangedListener(textWatcher)
            textWatcher
        }

        awaitClose {
            editText?.removeTextChangedListener(watcher)
        }
    }.onEach {
        // Clearing the error on every keystroke, before the debounce, hides a stale message while
        // the user is still typing.
        it.error = null
        it.isErrorEnabled = false
    }.debounce(1000)
    .map {
        val text = it.editText!!.text.toString()

        // The errorResId string is shown as the error text only when the validator rejects the
        // text.
        val isValid = if (!validator(text)) {
            it.error = errorResId
            it.isErrorEnabled = true
            false
        } else {
            true
        }

        isValid
    }
}

/**
 * Runs [action] at once when the group's permissions are granted, else asks for them and runs it once they are.
 */
fun runWithPermission(activity: Activity, permissionGroup: PermissionGroup, action: () -> Unit) {
    // A denial, permanent or not, drops the action silently.
    if (permissionGroup.isGranted()) {
        action()
        return
    }
    permissionGroup.request(object : PermissionRequestListener {
        override fun onGranted() = action()
        override fun onPermanentlyDenied() {}
        override fun onDenied() {}
    })
}
