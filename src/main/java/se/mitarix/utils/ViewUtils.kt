package se.mitarix.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.FragmentActivity
import com.google.android.material.snackbar.Snackbar
import kotlin.math.roundToInt
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onStart

// Sets the statusbar color
inline fun Window.applyStatusBarColor(color: Int) {
    // Tell the OS to use Window.setStatusBarColor to set the color
    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS has to be set first, or the status bar color assigned here
    // is not drawn.
    statusBarColor = color
}

/**
 * Scales by the screen density and rounds to the nearest pixel. For example, 16 at density 2.0
 * gives 32, and 3 at density 1.5 gives 4.5, which rounds to 5.
 */
inline fun Int.dpToPx(context: Context): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), context.resources.displayMetrics).roundToInt()

// Used to support HTML text in a TextView
inline fun TextView.setHtmlText(text: String) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        this.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
    } else {
        // This is the path for platforms below N.
        this.text = @Suppress("DEPRECATION") Html.fromHtml(text)
    }
}

inline fun AppCompatActivity.showAlertDialog(
    string: String,
    title: String? = null,
    positiveRes: Int = android.R.string.ok,
    noinline onPositive: (() -> Unit)? = null
) {
    // A dialog can't be shown for an activity that is finishing or destroyed, so in that case
    // nothing is shown.
    if (!isDestroyed && !isFinishing) {
        // Showing the dialog can fail with a BadTokenException; the message is then shown as a toast instead
        try {
            // The dialog can't be cancelled, so only the positive button closes it.
            AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(string)
                    .setPositiveButton(positiveRes, ClickCallbackListener(onPositive, ClickCallbackListener.CANCEL))
                    .apply {
                        if (title != null) {
                            setTitle(title)
                        }
                    }
                    .show()

        } catch (e: WindowManager.BadTokenException) {
            e.printStackTrace()
            showToast(string)
        }
    }


}

inline fun View.setVisibleOrGone(visible: Boolean) {
    // GONE also removes the view from layout, so its space is freed.
    visibility = if (visible) View.VISIBLE else View.GONE
}

inline fun View.setVisibleOrInvisible(visible: Boolean) {
    // INVISIBLE keeps the view's space in the layout.
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}
fun Activity.showMessageDialog(
    message: String,
    onClick: (() -> Unit)?
) {
    AlertDialog.Builder(this).apply {
        val okText = getString(android.R.string.ok)
        setMessage(message)
        setPositiveButton(okText, ClickCallbackListener(onClick ?: {}, ClickCallbackListener.ACKNOWLEDGE))
    }.show()
}

/**
 * Shows an error that doesn't block the screen: a snackbar over the content with an OK action,
 * which runs onClick.
 */
fun Activity.displaySoftError(message: String, onClick: () -> Unit) {
    Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
        .setAction(android.R.string.ok) { onClick() }
        .show()
}

inline fun Context.showToastResId(@StringRes resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_LONG).show()
}

inline fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}

inline fun FragmentActivity.showConfirmDialog(
    message: String,
    positiveRes: Int,
    negativeRes: Int,
    cancelable: Boolean,
    noinline onPositive: (() -> Unit)?,
    noinline onNegative: (() -> Unit)?
) {
    AlertDialog.Builder(this).apply {
        setMessage(message)
        setCancelable(cancelable)
        // DISMISS accepts a null callback, so onNegative may be null.
        setNegativeButton(negativeRes, ClickCallbackListener(onNegative, ClickCallbackListener.DISMISS))
        setPositiveButton(positiveRes, ClickCallbackListener(onPositive ?: {}, ClickCallbackListener.CONFIRM))
    }.show()
}

inline fun FragmentActivity.showConfirmDialogWithOk(
    message: String,
    positiveRes: Int = android.R.string.ok,
    noinline onPositive: (() -> Unit)?
) {
    // Because it is cancellable, a back press or an outside touch closes it with no callback.
    showConfirmDialog(message, positiveRes, android.R.string.cancel, true, onPositive, null)
}

inline fun AppCompatEditText.textChangesFlow(): Flow<String> {
    // create a new flow that represents the TextWatcher callbacks
    val textChangesFlow = callbackFlow {
        val listener = object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) = Unit

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = s.toString()
                // when the text changes the flow emits the new value
                trySend(text)
            }
        }

        // Each collection registers its own listener on this view.
        addTextChangedListener(listener)
        // this function will be called when the flow collection scope is canceled
        awaitClose {
            removeTextChangedListener(listener)
        }
    }
    // onStart registers the function that will get called before the flow starts collecting,
    // so the current text is emitted first
    return textChangesFlow.onStart {
        emit(text.toString())
    }
}

inline fun Context.vibrate(milli: Long) {
    // The service lookup can return null, so both branches use safe calls.
    val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrator?.vibrate(VibrationEffect.createOneShot(milli, VibrationEffect.DEFAULT_AMPLITUDE))
    } else {
        @Suppress("DEPRECATION")
        vibrator?.vibrate(milli)
    }
}
