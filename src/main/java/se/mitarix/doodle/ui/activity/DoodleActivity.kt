/*
 * Hosts a drawing editor around a Doodle view: the user draws with pen tools, adds text and
 * sticker layers, sets a cropped background photo, and exports the result as an image file whose
 * uri is returned to the caller. launch starts it with export settings in the intent. onCreate
 * wires the toolbar listeners only after the Doodle reports onReady, which also sets the ready
 * flag that gates applying a crop result. Backgrounds go from the picker or camera through
 * cropBackgroundImage, which rotates and downsamples the photo, into the cropper, and come back
 * through onActivityResult. Text editing saves a layer's transform in the saved fields and shows
 * TextFragment, and onTextEdited then restores or places the layer.
 */
package se.mitarix.doodle.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.RadioGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.snackbar.Snackbar
import se.elvivel.android.R
import com.yalantis.ucrop.UCrop

import doodle.color.DoodleColorListener

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import java.util.UUID

import se.mitarix.doodle.core.Layer
import se.mitarix.doodle.core.Utils
import se.mitarix.doodle.core.doodle.Doodle
import se.mitarix.doodle.core.doodle.DoodleOptions
import se.mitarix.doodle.core.doodle.DoodleSticker
import se.mitarix.doodle.core.text.TextLayer
import se.mitarix.doodle.ui.fragment.TextFragment
import se.mitarix.doodle.ui.listener.OnGizmoSelectedListener
import se.mitarix.doodle.ui.listener.OnTextEditedListener
import se.mitarix.utils.CurrentLocale

class DoodleActivity : AppCompatActivity(), OnGizmoSelectedListener, OnTextEditedListener {
    var doodle: Doodle? = null
    var toolsGroup: RadioGroup? = null
    var scrollView: HorizontalScrollView? = null
    var actionGroup: RadioGroup? = null

    /**
     * These hold a text layer's transform captured by animateTextLayer: savedLeft and savedTop
     * take its posX and posY, savedRight its rotation and savedBottom its scale. onTextEdited
     * feeds them back through applyTransform in that order.
     */
    var savedLeft = 0f
    var savedTop = 0f
    var savedRight = 0f
    var savedBottom = 0f

    /**
     * Together these give the y where text layers are placed. topOffset is the gizmo panel margin
     * and gizmoPanelHeight is the panel size plus 0.4 of an item size; both are set in onCreate.
     */
    var topOffset = 0f
    var gizmoPanelHeight = 0
    /**
     * This is the last drawing tool id set by ToolBarCheckedChangeListener; onCurrentLayerChanged
     * re-checks it when the drawing layer becomes current again.
     */
    var checkedToolId = 0
    /**
     * Stays false until the Doodle's onReady has run, and a crop result that arrives while it is
     * false is not applied to the Doodle.
     */
    var ready = false

    var options: DoodleOptions? = null

    /**
     * The sticker's label is loaded as a bitmap asynchronously, so the panel is popped at once and
     * the image layer is added later in onResourceReady.
     */
    override fun onGizmoSelected(clicked: DoodleSticker) {
        Glide
            .with(this)
            .asBitmap()
            .load(clicked.label)
            .into(
            object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    doodle!!.addImageLayer(resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            },
        )

        supportFragmentManager.popBackStack()
    }

    @Throws(IOException::class)
    fun exportDoodle(
        format: Bitmap.CompressFormat,
        exportDir: File?,
        quality: Int,
    ): Uri {
        val data = doodle!!.buildDoodleData()
        // Any format other than PNG gets the jpg extension.
        var ext = "jpg"

        if (format == Bitmap.CompressFormat.PNG) {
            ext = "png"
        }

        // A missing export directory is created along with its parents.
        if (!exportDir!!.exists()) {
            exportDir.mkdirs()
        }

        // The random UUID in the name gives each export its own file, so earlier exports are not
        // overwritten.
        val file = File(exportDir, "doodle-" + UUID.randomUUID() + "." + ext)
        file.createNewFile()

        val fos = FileOutputStream(file)
        // For PNG, which is lossless, compress ignores the quality value.
        data.bitmap.compress(format, quality, fos)
        fos.close()

        // This returns a file scheme uri built from the path, not a FileProvider content uri.
        return Uri.fromFile(file)
    }

    /**
     * The file name is fixed, so a second call yields the same uri. onActivityResult relies on
     * this to find the photo, because the camera result carries no uri. Returns null when there is no
     * external cache directory, or it is missing and cannot be created.
     */
    fun createCameraUri(): Uri? {
        val externalDir = externalCacheDir
        if (externalDir == null || (!externalDir.exists() && !externalDir.mkdirs())) {
            return null
        }

        val newFile = File(externalDir.path, "from_camera.jpeg")

        // The camera app writes through a content uri from the FileProvider
        return FileProvider.getUriForFile(this, packageName + ".provider", newFile)
    }

    fun launchCamera() {
        val newFileUri = createCameraUri()

        if (newFileUri != null) {
            val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            camera.putExtra(MediaStore.EXTRA_OUTPUT, newFileUri)
            // The write grant lets the camera app write into the FileProvider uri.
            // onActivityResult rebuilds the same uri later with createCameraUri.
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivityForResult(camera, REQUEST_CAMERA)
        } else {
            // Without a usable external cache directory no camera starts and the user only sees
            // this message.
            Snackbar.make(doodle!!, getString(R.string.doodler_sd_unavailable), Snackbar.LENGTH_LONG).show()
        }
    }

    /**
     * Adds TextFragment over R.id.content with the tag "text" and puts it on the back stack, so
     * back or onTextEdited's popBackStack removes it. The up arrow is shown while it is open.
     */
    fun showTextFragment(layer: TextLayer?) {
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)

        val fm = supportFragmentManager.beginTransaction()
        fm.setCustomAnimations(R.anim.abc_fade_in, NO_FLAGS, NO_FLAGS, NO_FLAGS)
        fm.addToBackStack("text")
        val textFragment = TextFragment()
        textFragment.layer = layer
        fm.add(R.id.content, textFragment, "text")
        fm.commit()

        // Rebuilds the menu so that onCreateOptionsMenu can leave out the done item while the text
        // fragment exists.
        invalidateOptionsMenu()
    }

    /**
     * Makes an upright, downsampled copy of the image and hands it to UCrop with cropped.jpg in
     * the cache dir as output; REQUEST_CROP brings the result back to onActivityResult. Both cache
     * file names are fixed, so each call overwrites the copies from the call before.
     */
    fun cropBackgroundImage(sourceUri: Uri?) {
        var sourceUri = sourceUri
        val rotateResult = File(cacheDir, "rotated.jpg")
        val width = doodle!!.width
        val height = doodle!!.height

        // On failure the original image is cropped without rotation
        try {
            val options = BitmapFactory.Options()
            val inputStream =
                contentResolver.openInputStream(sourceUri!!)
            // This first stream is used only to read bounds; the sample size fits the image to the
            // Doodle's current width and height, as in calculateInSampleSize.
            options.inSampleSize = calculateInSampleSize(inputStream, width, height)
            inputStream?.close()

            // When no file can be obtained for the uri, sourceUri stays unchanged and the original
            // image goes to the cropper.
            val tmp = Utils.getFileFromUri(this, contentResolver, sourceUri)
            if (tmp != null) {
                val bitmap = BitmapFactory.decodeFile(tmp.absolutePath, options)
                val matrix = Matrix()

                // The EXIF rotation is in degrees. The decoded pixels are not rotated, so the
                // matrix applies the rotation while the new bitmap is created.
                val exifRotation = Utils.getExifRotation(tmp)
                if (exifRotation != 0) {
                    matrix.postRotate(exifRotation.toFloat())
                }

                val rotatedBitmap =
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

                val fos = FileOutputStream(rotateResult)
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
                fos.close()
                // From here on the cropper reads the rotated copy instead of the picked source.
                sourceUri = Uri.fromFile(rotateResult)
            }
        } catch (fileNotFound: FileNotFoundException) {
            fileNotFound.printStackTrace()
        } catch (outOfMemory: OutOfMemoryError) {
            outOfMemory.printStackTrace()
        } catch (ioException: IOException) {
            ioException.printStackTrace()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }

        val destinationUri = Uri.fromFile(File(cacheDir, "cropped.jpg"))
        val crop = UCrop.of(sourceUri!!, destinationUri)
        val cropIntent = crop.getIntent(this)
        startActivityForResult(cropIntent, REQUEST_CROP)
    }

    /**
     * When a user-selected locale is stored, it is applied as an override configuration before
     * super.attachBaseContext so resources resolve in that language. It is also made the JVM
     * default so Locale-dependent formatting follows it. A null locale keeps the system settings.
     */
    override fun attachBaseContext(newBase: Context) {
        val locale = CurrentLocale.getUserSelectedLocale(newBase)
        if (locale != null) {
            val config = Configuration()
            config.setLocale(locale)
            applyOverrideConfiguration(config)
            Locale.setDefault(locale)
        }
        super.attachBaseContext(newBase)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Picker results go straight to cropping with the returned uri. Camera results bring no
        // uri here, so the fixed camera file's uri is built again.
        if (REQUEST_IMAGE == requestCode && RESULT_OK == resultCode) {
            cropBackgroundImage(data!!.data)
        } else if (REQUEST_CAMERA == requestCode && RESULT_OK == resultCode) {
            cropBackgroundImage(createCameraUri())
        } else if (REQUEST_CROP == requestCode) {
            // Wait with setting background image until doodle is ready
            if (resultCode == RESULT_OK) {
                if (ready) {
                    // UCrop.getOutput reads the extra the cropper uses for its output file.
                    val imageUri = UCrop.getOutput(data!!)
                    // Only the bounds are decoded, so no pixel memory is allocated. The Doodle is
                    // resized to the cropped image's dimensions before the uri becomes the
                    // background.
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(File(imageUri!!.path).absolutePath, options)
                    val imageHeight = options.outHeight
                    val imageWidth = options.outWidth

                    doodle!!.resize(imageHeight, imageWidth)
                    doodle!!.setBackgroundUri(imageUri)
                }
            } else {
                // A cancelled or failed crop ends the activity only when it was started with a
                // background extra; otherwise the editor stays as it was.
                if (intent.hasExtra("background")) {
                    finish()
                }
            }
        }
    }

    /**
     * The up arrow shown for the text fragment is hidden before super pops the back stack.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.findFragmentByTag("text") != null) {
            val actionBar = supportActionBar
            actionBar!!.setDisplayHomeAsUpEnabled(false)
        }

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ready = false
        super.onCreate(savedInstanceState)
        // The title comes from the activity's own label resource when it has one; a failed lookup
        // keeps the default title.
        try {
            val activityInfo = packageManager.getActivityInfo(
                componentName,
                PackageManager.GET_META_DATA,
            )
            if (activityInfo.labelRes != 0) {
                this.setTitle(activityInfo.labelRes)
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }
        setContentView(R.layout.activity_doodle)
        // Options come from the intent, or from an empty DoodleOptions when the caller passed
        // none; GizmosPanelFragment gets them through ToolBarCheckedChangeListener.
        if (intent.hasExtra("options")) {
            options = intent.getSerializableExtra("options") as DoodleOptions?
        } else {
            options = DoodleOptions(ArrayList())
        }

        val ctx = this@DoodleActivity
        val r = ctx.resources
        topOffset = r.getDimensionPixelOffset(R.dimen.gizmo_panel_margin).toFloat()
        // Example: a panel size of 100 px and an item size of 60 px give 100 + 24 = 124.
        gizmoPanelHeight = (
            r.getDimensionPixelSize(R.dimen.gizmo_panel_size).toDouble() +
                r.getDimensionPixelSize(R.dimen.gizmo_item_size) * 0.4
            ).toInt()
        toolsGroup = ctx.findViewById<View>(R.id.toolbar) as RadioGroup
        scrollView = ctx.findViewById<View>(R.id.scroll) as HorizontalScrollView
        actionGroup = ctx.findViewById<View>(R.id.actions) as RadioGroup
        doodle = ctx.findViewById<View>(R.id.doodle) as Doodle
        // These callbacks drive the toolbar. In this file, toolsGroup and actionGroup get their
        // listeners only in onReady.
        doodle!!.setInteraction(
            object : Doodle.DoodleInteraction {
                override fun onReady(doodle: Doodle) {
                    // The groups are cleared before the listeners are set, so the clears reach no
                    // listener. Checking pen and the first color afterwards goes through the new
                    // listeners and selects that tool and color. ready is set only after any
                    // background crop has been started, and that crop's result arrives later
                    // through onActivityResult.
                    this@DoodleActivity.scrollView!!.scrollTo(0, 0)
                    this@DoodleActivity.toolsGroup!!.clearCheck()
                    this@DoodleActivity.actionGroup!!.clearCheck()
                    this@DoodleActivity.setSupportActionBar(ctx.findViewById(R.id.toolbar_top))
                    this@DoodleActivity.toolsGroup!!.setOnCheckedChangeListener(ToolBarCheckedChangeListener(this@DoodleActivity))
                    this@DoodleActivity.actionGroup!!.setOnCheckedChangeListener(DoodleColorListener(this@DoodleActivity))
                    this@DoodleActivity.toolsGroup!!.check(R.id.tools_pen)
                    this@DoodleActivity.actionGroup!!.check(R.id.actions_color0)

                    if (intent.hasExtra("background")) {
                        val backgroundUri = intent.getParcelableExtra<Uri?>("background")
                        cropBackgroundImage(backgroundUri)
                    }

                    ready = true
                }

                override fun onTouchStateChanged(down: Boolean, drawing: Boolean) {
                }

                override fun onHistoryChanged() {
                    // Undo is enabled only while the history's currentIndex is 0 or more.
                    ctx.findViewById<View>(R.id.toolbar_undo).setEnabled(doodle!!.history!!.currentIndex >= 0)
                }

                override fun onCurrentLayerChanged(id: Int) {
                    // When another layer becomes current, the listener is removed so clearCheck
                    // does not reach it. A fresh ToolBarCheckedChangeListener is then attached,
                    // and its lastCheckedId starts at -1. Back on the drawing layer, the last tool
                    // is checked again.
                    if (id != doodle!!.drawingLayerId) {
                        this@DoodleActivity.toolsGroup!!.setOnCheckedChangeListener(null)
                        this@DoodleActivity.toolsGroup!!.clearCheck()
                        this@DoodleActivity.setSupportActionBar(ctx.findViewById(R.id.toolbar_top))
                        this@DoodleActivity.toolsGroup!!.setOnCheckedChangeListener(ToolBarCheckedChangeListener(this@DoodleActivity))
                    } else {
                        this@DoodleActivity.toolsGroup!!.check(checkedToolId)
                    }
                }

                override fun onLayerChanged(layer: Layer) {
                    if (layer is TextLayer) {
                        // Selecting a text layer opens it for editing through animateTextLayer.
                        animateTextLayer(layer, this@DoodleActivity)
                    }
                }
            },
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The done menu is inflated only while no text fragment is present.
        if (supportFragmentManager.findFragmentByTag("text") == null) {
            menuInflater.inflate(R.menu.activity_doodle_exit, menu)
            return true
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.activity_doodle_done) {
            try {
                // launch always stores EXPORT_FORMAT_JPEG. Any value other than the two format
                // constants throws, and the catch below reports it in a snackbar.
                val reqFormat = intent.getIntExtra("format", EXPORT_FORMAT_JPEG)
                val format: Bitmap.CompressFormat
                when (reqFormat) {
                    EXPORT_FORMAT_JPEG -> format = Bitmap.CompressFormat.JPEG
                    EXPORT_FORMAT_PNG -> format = Bitmap.CompressFormat.PNG
                    else -> throw IllegalArgumentException(
                        "Export format must be either EXPORT_FORMAT_JPEG or EXPORT_FORMAT_PNG",
                    )
                }

                // The current layer is cleared before the bitmap is built.
                doodle!!.setCurrentLayerId(-1)
                val exported = exportDoodle(
                    format,
                    intent.getSerializableExtra(EXPORT_DIR) as File?,
                    intent.getIntExtra(EXPORT_QUALITY, 98),
                )
                val result = Intent()
                result.putExtra(EXTRA_DOODLE_URI, exported)
                setResult(Activity.RESULT_OK, result)
                finish()
            } catch (e: Exception) {
                Log.d("DoodleApp", e.localizedMessage ?: e.toString())
                Snackbar.make(doodle!!, getString(R.string.doodler_err_export, e.localizedMessage), Snackbar.LENGTH_LONG).show()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only the first grant result is checked; a denial does nothing.
            PERMISSION_CAMERA -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera()
            }
        }
    }

    /**
     * Blank or null text changes no layer and only closes the fragment. New text is added as the
     * current layer at the gizmo item size. An existing layer first snaps back to its saved
     * transform and then takes the new text. Either way the layer animates to the horizontal
     * center below the gizmo panel (a Doodle width of 1080 and a content width of 400 give x =
     * 340) and becomes interactive again 250 ms later.
     */
    override fun onTextEdited(textLayer: TextLayer?, text: String?) {
        var newTextLayer = textLayer
        if (!text.isNullOrBlank()) {
            if (newTextLayer == null) {
                doodle!!.addTextLayer(text, resources.getDimensionPixelSize(R.dimen.gizmo_item_size).toFloat())
                // Software layers with the text layer's paints
                newTextLayer = doodle!!.currentLayer as TextLayer
                doodle!!.setLayerType(
                    View.LAYER_TYPE_SOFTWARE,
                    newTextLayer.strokePaint,
                )
                doodle!!.setLayerType(
                    View.LAYER_TYPE_SOFTWARE,
                    newTextLayer.textPaint,
                )
            } else {
                newTextLayer.applyTransform(savedLeft, savedTop, savedRight, savedBottom)
                newTextLayer.setText(text)
            }

            newTextLayer!!.setInteractive(false)
            newTextLayer.animateTo(
                0.5f * (doodle!!.width - newTextLayer.contentBounds.width()),
                topOffset + gizmoPanelHeight, 0f, 1f,
            )

            newTextLayer.visible = true
            val shownLayer = newTextLayer
            // The lambda captures this val, a non-null reference that is fixed at this point.
            doodle!!.postDelayed({ shownLayer.setInteractive(true) }, 250)
        }

        supportFragmentManager.popBackStack()

        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(false)
    }

    companion object {
        const val NO_FLAGS = 0
        /**
         * These request codes tell onActivityResult and onRequestPermissionsResult which result
         * arrived; ToolBarCheckedChangeListener uses REQUEST_IMAGE and PERMISSION_CAMERA.
         */
        const val REQUEST_IMAGE = 9162
        const val REQUEST_CAMERA = 9183
        const val REQUEST_CROP = 6709
        const val PERMISSION_CAMERA = 100
        const val EXPORT_FORMAT_JPEG = 0
        const val EXPORT_FORMAT_PNG = 1
        const val EXPORT_DIR = "export_dir"
        const val EXPORT_QUALITY = "quality"
        const val EXPORT_QUALITY_DEFAULT = 99
        /**
         * This is the key under which the exported file uri is returned to the caller.
         */
        const val EXTRA_DOODLE_URI = "doodle_path"

        /**
         * Starts the editor for a result with JPEG format and the default quality. The background
         * extra is added only when an image is given. Its presence triggers the first crop in
         * onReady and makes a cancelled crop finish the activity.
         */
        fun launch(
            parent: Activity,
            exportDir: File?,
            backgroundImage: Uri?,
            resultCode: Int,
            options: DoodleOptions?,
        ) {
            val i = Intent(parent, DoodleActivity::class.java)
            i.putExtra("format", EXPORT_FORMAT_JPEG)
            i.putExtra("quality", EXPORT_QUALITY_DEFAULT)
            i.putExtra(EXPORT_DIR, exportDir)
            i.putExtra("options", options)

            if (backgroundImage != null) {
                i.putExtra("background", backgroundImage)
            }

            parent.startActivityForResult(i, resultCode)
        }

        /**
         * Reads only the bounds from the stream, then doubles the sample size while both half
         * dimensions divided by it still exceed the request. Example: a 4000x3000 image with a
         * 1000x800 request has halves 2000 and 1500. At 1 both exceed, so the size becomes 2; at
         * 2, 750 is not above 800, so the result is 2. An image within the request, or any
         * throwable, gives 1.
         */
        fun calculateInSampleSize(
            data: InputStream?,
            reqWidth: Int,
            reqHeight: Int,
        ): Int {
            var inSampleSize = 1
            try {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true

                BitmapFactory.decodeStream(data, null, options)

                val height = options.outHeight
                val width = options.outWidth

                if (height > reqHeight || width > reqWidth) {
                    val halfHeight = height / 2
                    val halfWidth = width / 2

                    while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                        inSampleSize *= 2
                    }
                }
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }

            return inSampleSize
        }

        /**
         * For a layer, saves its position, rotation and scale, snaps it to the top center below
         * the gizmo panel, animates it toward the saved transform and opens the text fragment 250
         * ms later. A null layer opens an empty text fragment at once.
         */
        fun animateTextLayer(
            layer: TextLayer?,
            activity: DoodleActivity,
        ) {
            if (layer != null) {
                activity.savedLeft = layer.posX
                activity.savedTop = layer.posY
                activity.savedRight = layer.rotation
                activity.savedBottom = layer.scale

                layer.setInteractive(false)
                layer.applyTransform(
                    0.5f * (activity.doodle!!.width - layer.contentBounds.width()),
                    activity.topOffset + activity.gizmoPanelHeight, 0f, 1f,
                )
                layer.animateTo(activity.savedLeft, activity.savedTop, activity.savedRight, activity.savedBottom)
                // Handler() posts to the looper of the thread that calls it.
                val mainHandler = Handler()
                mainHandler.postDelayed({ activity.showTextFragment(layer) }, 250)
            } else {
                activity.showTextFragment(layer)
            }
        }
    }
}
