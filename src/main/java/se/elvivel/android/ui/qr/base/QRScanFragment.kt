/*
 * Shows a camera QR scanner and a gallery picker, and passes every decoded code or picked image to
 * a shared QRViewModel along with two flags that say whether group and personal codes are
 * accepted. newInstance stores the flags in the arguments, and onCreate reads them back. The
 * camera is set up and decoding starts only when startDecodingLiveData fires. Text the view model
 * emits is opened as a link.
 */
package se.elvivel.android.ui.qr.base

import android.Manifest
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.EventObserver
import se.elvivel.android.util.extensions.openLink
import se.elvivel.android.R
import se.elvivel.android.databinding.LoginQrScanFragmentBinding
import se.elvivel.android.permission.PermissionGroup
import se.elvivel.android.permission.PermissionRequestListener
import se.elvivel.android.ui.common.BaseFragment

private const val ALLOW_GROUP_SCAN = "allow_group_qrcode_scan"

private const val ALLOW_PERSONAL_SCAN = "allow_personal_qrcode_scan"

class QRScanFragment : BaseFragment(R.layout.login_qr_scan_fragment), BarcodeCallback {

    private val viewBinding by viewBinding(LoginQrScanFragmentBinding::bind)

    private val viewModel: QRViewModel by sharedViewModel()

    /**
     * Both flags stay true only when there are no arguments. If arguments exist but a key is
     * missing, getBoolean returns false.
     */
    private var allowGroupScan = true
    private var allowPersonalScan = true

    /**
     * Lazy because requireActivity throws until the fragment is attached.
     */
    private val cameraPermission by lazy {
        PermissionGroup(
            requireActivity(),
            66,
            permissions = listOf(Manifest.permission.CAMERA)
        )
    }

    /**
     * Registered as a property initializer because activity-result launchers must be registered
     * before the fragment is started.
     */
    internal val qrImageLauncher = registerForActivityResult(PickQrImage(), ::onImagePicked)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            allowGroupScan = it.getBoolean(ALLOW_GROUP_SCAN)
            allowPersonalScan = it.getBoolean(ALLOW_PERSONAL_SCAN)
        }
    }

    override fun onPause() {
        super.onPause()
        viewBinding.scanner.pause()
    }

    override fun onResume() {
        super.onResume()
        viewBinding.scanner.resume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops decoding with the view, so barcodeResult is not called for a view that is gone.
        viewBinding.scanner.barcodeView.stopDecoding()
    }

    override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {
        // Not interesting
    }

    override fun barcodeResult(result: BarcodeResult) {
        // Continuous decoding reports each decode, so the view model may get the same code many
        // times.
        viewModel.onQrCodeScanned(result, allowGroupScan, allowPersonalScan)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Lets the PermissionGroup match its own request code and call the listener given in
        // onViewCreated.
        cameraPermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewBinding.scanner.setStatusText(getString(R.string.scan_a_qr_instruction))
        if (cameraPermission.isGranted()) {
            viewModel.onPermissionGranted()
        } else cameraPermission.requestFromFragment(this, object : PermissionRequestListener {
            override fun onGranted() {
                // Starts decoding directly through the event rather than through
                // onPermissionGranted.
                viewModel.startDecodingLiveData.setValue(Event(true))
            }

            override fun onPermanentlyDenied() {
            }

            override fun onDenied() {
                // what to do here?
            }
        })

        viewModel.startDecodingLiveData.observe(viewLifecycleOwner, EventObserver {
            // Restricts the decoder to QR codes only. It must be set before decodeContinuous so
            // the new decoder is used.
            viewBinding.scanner.decoderFactory =
                DefaultDecoderFactory(listOf(BarcodeFormat.QR_CODE))
            viewBinding.scanner.decodeContinuous(this)
            viewBinding.scanner.resume()
        })

        // A scanned link that is no app code is opened.
        viewModel.scannedTextEventLiveData.observe(viewLifecycleOwner, EventObserver {
            openLink(it)
        })

        // The picker takes no input. The chosen image comes back through onImagePicked.
        viewBinding.qrCodeFromGallery.setOnClickListener {
            qrImageLauncher.launch(Unit)
        }
    }

    private fun onImagePicked(uri: Uri?) {
        // A null uri is ignored, so nothing reaches the view model.
        uri?.let {
            viewModel.processQRImage(it, allowGroupScan, allowPersonalScan)
        }
    }

    companion object {
        fun newInstance(
            allowGroupScan: Boolean,
            allowPersonalScan: Boolean
        ): QRScanFragment {
            return QRScanFragment().apply {
                // These keys must match the ones read in onCreate.
                arguments = bundleOf(ALLOW_GROUP_SCAN to allowGroupScan, ALLOW_PERSONAL_SCAN to allowPersonalScan)
            }
        }
    }
}
