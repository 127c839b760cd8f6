/*
 * Shows the QR bitmap, title, description and optional avatar from a view model shared with the
 * host activity, and turns view-model events into sharing, error toasts and UI updates. The save
 * and share buttons each go through a permission-gated click listener built on the storage
 * permission group. The share action only logs and posts an event, and the share observer here
 * then snapshots the view, inserts it into MediaStore and opens a chooser. captureViewBitmap is
 * also used by the save action to build its PNG.
 */
package se.elvivel.android.ui.qr.base

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.TypedValue
import android.view.View
import android.widget.Toast
import androidx.core.view.isVisible
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.lang.ref.WeakReference
import se.mitarix.utils.ScreenBrightnessLifecycleObserver
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.EventObserver
import se.elvivel.android.R
import se.elvivel.android.databinding.QrCodeFragmentBinding
import se.elvivel.android.permission.PermissionGroup
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.ui.common.BaseFragment
import se.elvivel.android.ui.common.image.SupertextImageRequest

class QRCodeFragment : BaseFragment(R.layout.qr_code_fragment) {

    /**
     * Obtained with sharedViewModel, so it is scoped to the activity, and the action classes reach
     * this same instance through the fragment.
     */
    val viewModel: QRViewModel by sharedViewModel()

    val viewBinding: QrCodeFragmentBinding by viewBinding(QrCodeFragmentBinding::bind)

    /**
     * Lazy because requireActivity only works once the fragment is attached; it is first used when
     * the click listeners are built in onViewCreated.
     */
    private val writeStoragePermission: PermissionGroup by lazy {
        PermissionGroup(requireActivity(),
                13,
                listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        writeStoragePermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Added to the fragment lifecycle rather than the view lifecycle, and the activity is held
        // only weakly.
        lifecycle.addObserver(ScreenBrightnessLifecycleObserver(WeakReference(activity)))

        viewModel.qrBitmapLiveData.observe(viewLifecycleOwner) { qrBitmap ->
            viewBinding.qrImage.setImageBitmap(qrBitmap)
        }

        viewModel.shareQrCodeLiveData.observe(viewLifecycleOwner, EventObserver {
            val model = viewModel
            val bitmap = captureViewBitmap(this)
            val context = requireContext()
            // insertImage returns null when the store fails, which leads to the error path below
            // instead of the chooser.
            val imagePath = MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "QR", null)
            val shared = if (imagePath == null) {
                false
            } else {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "image/*"
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath))
                context.startActivity(Intent.createChooser(intent, "QR"))
                true
            }
            if (!shared) {
                val e = RuntimeException("Failed to share QR code")
                ExceptionReporter.report(e.message, e)
                // The shareErrorLiveData observer below shows this id as a long toast.
                model.shareErrorLiveData.value = Event(R.string.qr_code_error)
            }
        })


        viewModel.shareErrorLiveData.observe(viewLifecycleOwner, EventObserver {
            Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
        })


        viewModel.qrInfoLiveData.observe(viewLifecycleOwner, EventObserver { qrInfo ->
            viewBinding.title.text = qrInfo.title
            viewBinding.qrDescriptionTextView.text = qrInfo.bottomDescription
            viewBinding.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, qrInfo.titleSize.toFloat())

            // The avatar block is made visible only when an image URL is present; nothing here
            // hides it again if a later info has no URL.
            qrInfo.imageURL?.let { avatarUri ->
                viewBinding.imageLayout.isVisible = true

                val imageUri = Uri.parse(avatarUri)
                SupertextImageRequest.fromFragmentUri(this, imageUri)
                        .options {
                            centerCrop = true
                            circleCrop = true
                            showPlaceholder = true
                        }
                        .loadIntoView(viewBinding.imageLayout.avatarView)
            }
        })



        // Both buttons wrap their action in a PermissionClickListener with the same storage
        // permission group.
        viewBinding.saveToGallery.setOnClickListener(
                PermissionClickListener(this@QRCodeFragment, writeStoragePermission, SaveQrCodeToGalleryAction(this@QRCodeFragment))
        )

        viewBinding.shareQrCode.setOnClickListener(
                PermissionClickListener(this@QRCodeFragment, writeStoragePermission, ShareQrCodeLogAction(this@QRCodeFragment))
        )
    }

    companion object {

        // Draws the fragment's view into a bitmap, hiding the description and buttons while drawing.
        fun captureViewBitmap(fragment: QRCodeFragment): Bitmap {
            fragment.viewBinding.qrDescriptionTextView.isVisible = false
            fragment.viewBinding.shareQrCode.isVisible = false
            fragment.viewBinding.saveToGallery.isVisible = false
            val v1 = fragment.requireView()
            // Sized to the view's current width and height, so the view must already be laid out;
            // a zero size makes createBitmap throw.
            val bitmap = Bitmap.createBitmap(v1.width, v1.height, Bitmap.Config.ARGB_8888)
            val c = Canvas(bitmap)
            // The background is painted first, or plain white when the view has none, so
            // transparent areas are not left clear.
            val background = v1.background
            if (background != null)
                background.draw(c)
            else
                c.drawColor(Color.WHITE)

            // No layout pass runs between hiding and drawing, so the hidden views leave empty
            // space rather than shifting the rest.
            v1.draw(c)
            // Restored to visible unconditionally, whatever state they had before the capture.
            fragment.viewBinding.qrDescriptionTextView.isVisible = true
            fragment.viewBinding.shareQrCode.isVisible = true
            fragment.viewBinding.saveToGallery.isVisible = true
            return bitmap
        }
    }
}
