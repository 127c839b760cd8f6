/*
 * UI helper extensions for views, activities and fragments. They cover a scale animation,
 * rendering a drawable into a map marker bitmap, opening the app's store page, adding a fragment
 * once per tag, and building dialogs. The dialog helpers build fresh views on each call and pass
 * the caller's callbacks to listener objects such as DialogButtonClickListener,
 * DialogActionListener and ChatCreationClickListener. Several helpers first return early if the
 * host activity is destroyed or finishing.
 */
package se.elvivel.android.util.extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import java.util.Locale
import se.mitarix.utils.CurrentLocale
import se.mitarix.utils.DialogActionListener
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.app.SupportedLocale
import se.elvivel.android.databinding.DialogImageAddContactNameOnlyBinding
import se.elvivel.android.domain.user.User
import se.elvivel.android.ui.chatcreation.AddUserFailArrayAdapter
import se.elvivel.android.ui.chatcreation.ChatCreationClickListener
import se.elvivel.android.ui.chatcreation.ImageDialog
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.common.BaseFragment
import se.elvivel.android.ui.inbox.InboxChatsFragment
import se.elvivel.android.ui.locale.LocaleSelectionDialog
import se.elvivel.android.ui.onboarding.BaseOnboardingFragment

/**
 * The target scale is absolute, with 1 as the natural size, so repeated calls with the same value
 * don't compound. The animation takes 200 ms and eases in and out.
 */
fun ImageView.animateImageScale(scale: Float) {
    animate()
        .scaleX(scale)
        .scaleY(scale)
        .setInterpolator(AccelerateDecelerateInterpolator())
        .duration = 200
}

fun Context.toBitmapDescriptor(drawableResId: Int): BitmapDescriptor {
    // Getting the drawable resource.
    val drawable = ContextCompat.getDrawable(this, drawableResId)!!

    // Making a bitmap the right size.
    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    // The drawable is drawn at its intrinsic size. createBitmap rejects a width or height of zero
    // or less, so the drawable must report positive intrinsic dimensions.
    val bm = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
    drawable.draw(Canvas(bm))

    // Converting to a proper BitmapDescriptor.
    return BitmapDescriptorFactory.fromBitmap(bm)
}

/**
 * Builds a dialog that can't be cancelled, sends the back key to FinishOnBackKeyListener, and
 * returns it without showing it, so the caller must call show.
 */
fun BaseActivity.createAlertDialog(): AlertDialog = AlertDialog.Builder(this)
    .setTitle(getString(R.string.oneSignalErrorTitle))
    .setMessage(getString(R.string.oneSignalErrorMessage))
    .setCancelable(false)
    .setPositiveButton(getString(R.string.oneSignalErrorTryAgain), DialogButtonClickListener(this, 5))
    .setOnKeyListener(FinishOnBackKeyListener(this))
    .create()

/**
 * The market scheme is tried first. If no app handles it, ActivityNotFoundException falls back to
 * the web URL, whose own startActivity call isn't guarded.
 */
fun Activity.openAppStorePage() {
    val appName: String = packageName
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appName")))
    } catch (e: ActivityNotFoundException) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$appName")))
    }
}

/**
 * Without JvmName, this extension would compile to a static method with the same (FragmentManager,
 * BaseFragment, String) signature as the top-level function below, and the two would clash on the
 * JVM.
 */
@JvmName("addFragmentIfAbsentTo")
fun FragmentManager.addFragmentIfAbsent(fragment: BaseFragment, tag: String) = addFragmentIfAbsent(this, fragment, tag)

/**
 * replace removes whatever fragment is already in content_frame. The tag check only skips the
 * transaction when a fragment with this tag is already known to the manager.
 */
fun addFragmentIfAbsent(fragmentManager: FragmentManager, fragment: BaseFragment, tag: String) {
    if (fragmentManager.findFragmentByTag(tag) == null) {
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.content_frame, fragment, tag)
        fragmentTransaction.commit()
    }
}

/**
 * The target cannot be cancelled, so the overlay is dismissed only through onTargetClick. The
 * color calls take color resource ids, not color values.
 */
fun InboxChatsFragment.showBasicFeatureDiscovery(newChatFab: FloatingActionButton) {
    val requireActivity: Activity = requireActivity()
    val apply =
        TapTarget.forView(newChatFab, getString(R.string.newChat), getString(R.string.featureDiscoveryClickOnNewChat))
            .apply {
                outerCircleColor(R.color.teal_700)
                dimColor(R.color.black)
                outerCircleAlpha(0.85f)
                descriptionTextAlpha(1.0f)
                titleTextColor(R.color.white)
                descriptionTextColor(R.color.white_secondary)
                cancelable(false)
            }
    TapTargetView.showFor(requireActivity, apply, object : TapTargetView.Listener() {
        override fun onTargetClick(tapTargetView: TapTargetView) {
            tapTargetView.dismiss(true)
        }
    })
}

/**
 * The title falls back to a generic string when name is null. setCancelable governs both the back
 * key and touches outside the dialog.
 */
fun BaseActivity.showAddContactDialog(
    showOpenContact: Boolean,
    name: String?,
    canDismissWithOutsideClick: Boolean,
    onNamePositiveButtonClick: (sendInvite: Boolean, name: String, dialog: ImageDialog) -> Unit
) {
    val inflateDialogImageAddContactNameOnlyBinding =
        DialogImageAddContactNameOnlyBinding.inflate(layoutInflater)
    // The checkbox is laid out only when showOpenContact is true; otherwise it is gone and takes
    // no space.
    inflateDialogImageAddContactNameOnlyBinding.checkBox.setVisibleOrGone(showOpenContact)

    val actionListener = ImageDialog(this)
    actionListener.setTitle(name?.let {
        getString(R.string.chatRooomAddContactImageCaption, it)
    } ?: getString(R.string.chatRoomHeaderTipsJustDisplayName))
    actionListener.setSubtitle(getString(R.string.addContact))
    actionListener.showImageResource(R.drawable.ic_hired_android_oreo_png)
    actionListener.addLayout(inflateDialogImageAddContactNameOnlyBinding.root)
    actionListener.dialog.setCancelable(canDismissWithOutsideClick)

    // The click listener gets the caller's callback together with the binding and the dialog, so
    // the button can work with the field state and the dialog that shows it.
    inflateDialogImageAddContactNameOnlyBinding.button.setOnClickListener(
        ChatCreationClickListener(
            4,
            onNamePositiveButtonClick,
            inflateDialogImageAddContactNameOnlyBinding,
            actionListener
        )
    )
    actionListener.show()
}

/**
 * Same as showAddContactDialog, but the dialog can always be dismissed, and a missing name gives
 * the generic title.
 */
fun BaseActivity.showAddContactDialogWithDefaults(
    showOpenContact: Boolean,
    name: String? = null,
    onNamePositiveButtonClick: (sendInvite: Boolean, name: String, dialog: ImageDialog) -> Unit
) {
    showAddContactDialog(showOpenContact, name, true, onNamePositiveButtonClick)
}

/**
 * The dialog starts on the user-selected locale, or on the device default if none is set. On
 * selection, the callback runs first and then restartApp.
 */
fun FragmentActivity.showLanguageSelector(supportedLocales: List<SupportedLocale>, onLocaleSelected: (SupportedLocale) -> Unit) {
    LocaleSelectionDialog(this, CurrentLocale.getUserSelectedLocale(this) ?: Locale.getDefault(), supportedLocales, { locale ->
        onLocaleSelected(locale)
        restartApp()
    }).dialog.show()
}

/**
 * Showing a dialog on a destroyed or finishing activity would fail when the window is attached, so
 * the dialog is skipped in that state.
 */
fun BaseActivity.showAddUserFailDialog(adapter: AddUserFailArrayAdapter, onOkClick: () -> Unit) {
    if (!isDestroyed && !isFinishing) {
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setAdapter(adapter, DialogActionListener(23))
            .setPositiveButton(R.string.ok, DialogButtonClickListener(onOkClick, 2))
            .show()
    }
}

fun BaseOnboardingFragment.showOnboardingDialog(title: String, message: String, onPositiveButtonClick: () -> Unit) {
    // Comparing with false treats a detached fragment as gone. With activity null, the safe call
    // gives null, and null != false is true, so the function returns.
    if (activity?.isDestroyed != false || activity?.isFinishing != false) {
        return
    }
    // The activity can still lose its window token between the check and show, so
    // BadTokenException is caught here.
    try {
        AlertDialog.Builder(requireContext()).apply {
            setTitle(title)
            setCancelable(false)
            setMessage(message)
            setPositiveButton(
                android.R.string.ok,
                DialogButtonClickListener(onPositiveButtonClick, 4)
            )
            setNegativeButton(
                android.R.string.cancel,
                DialogActionListener(26)
            )
        }.create().show()
    } catch (e: WindowManager.BadTokenException) {
        e.printStackTrace()
    }

}

fun BaseActivity.showDeleteUserDialog(
    user: User, longMessage: Boolean,
    onPositiveButtonClick: () -> Unit
) {
    // The long message repeats the display name twice. The short one pairs the display name with
    // the cleaned phone number.
    val message: String = if (longMessage) {
        String.format(
            getString(R.string.confirmation_delete_user_msg_long),
            user.getDisplayName(),
            user.getDisplayName()
        )
    } else {
        String.format(
            getString(R.string.confirmation_delete_user_msg),
            user.getDisplayName(),
            user.phoneNumber?.cleanPhoneNumber
        )
    }
    // Locale.ROOT keeps uppercasing independent of the device locale; in Turkish, for example, i
    // would otherwise become a dotted capital.
    val delete = getString(R.string.delete)
        .uppercase(Locale.ROOT)
    val keep = getString(R.string.keep)
        .uppercase(Locale.ROOT)

    AlertDialog.Builder(this).apply {
        setMessage(message)
        setPositiveButton(delete, DialogButtonClickListener(onPositiveButtonClick, 3))
        setNegativeButton(keep, DialogActionListener(24))
    }.show()
}

fun Activity.showTextInputDialog(
    options: TextInputDialogOptions,
    onConfirm: (String) -> Unit
) {
    // Like the other dialog helpers, this returns early rather than attaching a window to an
    // activity that is going away.
    if (this.isDestroyed || this.isFinishing) {
        return
    }

    val dialogView = LayoutInflater.from(this)
        .inflate(R.layout.dialog_text_field_layout, null)
    val messageTextView = dialogView.findViewById<TextView>(R.id.message)
    val editTextView = dialogView.findViewById<EditText>(R.id.editText)
    val textInputLayout = dialogView.findViewById<TextInputLayout>(R.id.editTextInputLayout)

    editTextView.setText(options.currentValue)
    editTextView.hint = options.hint
    // Using += appends the length filter and keeps any filters already set on the field. The
    // counter below uses the same maxLength, so both limits agree.
    editTextView.filters += InputFilter.LengthFilter(options.maxLength)
    messageTextView.text = options.title
    textInputLayout.counterMaxLength = options.maxLength

    // Any edit clears the error shown on the input layout, so an error message disappears as soon
    // as the user changes the text.
    editTextView.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            textInputLayout.error = null
        }
    })

    // The positive button gets a null listener here. The rest of the wiring is left to the show
    // listener, which runs after show, once AlertDialog has created its buttons.
    val localDialog = AlertDialog.Builder(this)
        .setView(dialogView)
        .setPositiveButton(android.R.string.ok, null)
        .setNegativeButton(android.R.string.cancel, DialogActionListener(25))
        .create().apply {
            setOnShowListener(TextInputDialogShowListener(
                activity = this@showTextInputDialog,
                editText = editTextView,
                dialog = this,
                inputLayout = textInputLayout,
                onConfirm = onConfirm,
                options = options
            ))
        }

    localDialog.show()
}
