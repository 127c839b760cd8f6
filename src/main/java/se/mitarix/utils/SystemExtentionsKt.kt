/*
 * Keyboard, PendingIntent flag and text-watching helpers built on Android system services and
 * coroutine flows.
 */
package se.mitarix.utils

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

import androidx.fragment.app.Fragment

fun withMutableFlag(flags: Int): Int {
    // From Android 12 (API 31) the mutable flag is added, so 0 becomes FLAG_MUTABLE there and
    // stays 0 below.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        flags or PendingIntent.FLAG_MUTABLE
    } else flags
}


    fun Activity.hideKeyboard() {
        val imm: InputMethodManager? = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
    }

fun View.focusAndShowKeyboard() {
    requestFocus()

    // Give the view time to take focus before showing the keyboard
    postDelayed({
        if (isFocused) {
            val imm: InputMethodManager? = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
        }
    }, 500)
}

fun Fragment.hideKeyboardFromFragment() {
    val imm: InputMethodManager? = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    val view: View? = activity?.currentFocus
    // Does nothing when the fragment has no activity or no view has focus.
    if (view != null && imm != null) {
        imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}

fun View.postDelayedAction() {
    try {
        // Unlike focusAndShowKeyboard, no focus is requested or checked; the try only covers
        // posting, not the delayed call itself.
        postDelayed({
            val imm: InputMethodManager? = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
        }, 100)
    } catch (ex: Exception) {
        ex.printStackTrace()
    }
}

/**
 * The field's current text, then its text after each change.
 */
fun EditText.observeTextChanges(): Flow<String> = callbackFlow {
    // Emits the current text at once; a null text becomes an empty string, and awaitClose removes
    // the watcher when collection ends.
    trySend(text?.toString().orEmpty())
    val watcher = doAfterTextChanged { trySend(it?.toString().orEmpty()) }
    awaitClose { removeTextChangedListener(watcher) }
}
