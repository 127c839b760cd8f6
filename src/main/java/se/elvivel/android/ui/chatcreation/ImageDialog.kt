/*
 * Builds an AlertDialog with a transparent window around the dialog_image layout, and lets the
 * caller fill it before calling show(). showContact switches to the letters avatar, while
 * showImageResource and showImage switch to the image view, so whichever was called last decides
 * which one is visible. setTitle and setSubtitle hide their view when the text is blank. addLayout
 * appends extra views to the container. dismiss() closes the dialog again.
 */
package se.elvivel.android.ui.chatcreation

import android.app.Activity
import android.net.Uri
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import android.view.View
import se.elvivel.android.R
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.ui.common.image.SupertextAvatarView
import se.elvivel.android.ui.common.image.SupertextImageRequest

class ImageDialog(private val activity: Activity) {

    private val container: LinearLayout
    private val image: ImageView
    private val avatar: SupertextAvatarView
    val title: TextView
    val subtitle: TextView
    val dialog: AlertDialog

    init {
        // Inflated without a parent; the dialog receives the view through setView below.
        val contentView = activity.layoutInflater.inflate(R.layout.dialog_image, null)
        container = contentView.findViewById(R.id.container)
        image = contentView.findViewById(R.id.image)
        avatar = contentView.findViewById(R.id.image_avatar)
        title = contentView.findViewById(R.id.title)
        subtitle = contentView.findViewById(R.id.subtitle)
        val builder = AlertDialog.Builder(activity)
            .setCancelable(true)
            .setView(contentView)
        dialog = builder.create()
        // Replaces the window's default background with transparency, so only the inflated
        // layout's own drawing shows.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun showContact(contact: Contact) {
        avatar.setVisibleOrGone(true)
        image.setVisibleOrGone(false)
        // The cleaned phone number is null when the contact has no phone number.
        avatar.setLettersAvatarDataFromPhone(contact.nicknameOrFallback, contact.phoneNumber?.cleanPhoneNumber)
    }

    fun showImageResource(resId: Int) {
        image.setVisibleOrGone(true)
        avatar.setVisibleOrGone(false)
        image.setImageDrawable(AppCompatResources.getDrawable(activity, resId))
    }

    fun showImage(imageUri: Uri) {
        image.setVisibleOrGone(true)
        avatar.setVisibleOrGone(false)

        // Loads the URI into the image view with both center cropping and circle cropping set on
        // the request options.
        SupertextImageRequest.fromContextUri(activity, imageUri)
            .apply {
                options.centerCrop = true
                options.circleCrop = true
            }
            .loadIntoView(image)
    }

    fun setSubtitle(subtitle: String?) {
        this.subtitle.text = subtitle
        // Null or blank text hides the view: for example " " is still set, but the view is gone.
        // setTitle follows the same rule.
        this.subtitle.setVisibleOrGone(!subtitle.isNullOrBlank())
    }

    fun setTitle(title: String?) {
        this.title.text = title
        this.title.setVisibleOrGone(!title.isNullOrBlank())
    }

    fun addLayout(layout: View) {
        // Views are appended after whatever the container already holds, in call order.
        container.addView(layout)
    }

    fun show() {
        dialog.show()
    }
}
