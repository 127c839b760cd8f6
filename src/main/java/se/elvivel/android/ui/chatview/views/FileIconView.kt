/*
 * Shows a file icon that gives way to a circular progress bar while a download runs. While the
 * view is attached, a coroutine on the main dispatcher collects a progress map from an injected
 * module. When the map holds an entry for fileId, it switches between icon and bar and sets the
 * value. The job is created in onAttachedToWindow and cancelled in onDetachedFromWindow, so
 * coroutineContext can't be used before the first attach. setProgressId picks which entry the view
 * follows, and a click is passed on to the listener's onClick.
 */
package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.natasa.progressviews.CircleProgressBar
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import se.mitarix.utils.setVisibleOrInvisible
import se.elvivel.android.R
import se.elvivel.android.repository.DownloadProgressModule

class FileIconView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs, 0), CoroutineScope {

    /**
     * Only onClick is called from within this view.
     */
    interface FileIconClickListener {
        fun onClick()
        fun onLongClick()
    }

    companion object {
        const val DEFAULT_PROGRESS = 0
    }

    /**
     * Scales from nothing to full size around the view's centre; fillAfter keeps the end state
     * once it finishes.
     */
    private val showAnimation by lazy {
        ScaleAnimation(
            0f,
            1f,
            0f,
            1f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        ).apply {
            duration = 500L
            fillAfter = true
            interpolator = AccelerateDecelerateInterpolator()
        }
    }
    /**
     * Reverse of the show animation, shrinking to nothing around the centre in half the time.
     */
    private val hideAnimation by lazy {
        ScaleAnimation(
            1f,
            0f,
            1f,
            0f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        ).apply {
            duration = 250L
            fillAfter = true
            interpolator = AccelerateDecelerateInterpolator()
        }
    }

    val progressBar: CircleProgressBar
    val fileIconView: ImageView

    /**
     * Read by coroutineContext, so launching anything before onAttachedToWindow assigns it would
     * throw.
     */
    lateinit var job: Job
    var fileIconClickListener: FileIconClickListener? = null
    var fileId: String? = null

    /**
     * Resolved through Koin on first access, which is the first attach.
     */
    val downloadProgressModule: DownloadProgressModule by KoinJavaComponent.inject(DownloadProgressModule::class.java)

    init {
        View.inflate(context, R.layout.view_file_icon, this)

        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.FileIconView,
            0, 0
        )
        // Index 0 of the FileIconView styleable selects the dark variant.
        val showDarkIcon = typedArray.getBoolean(
            0,
            false
        )

        progressBar = findViewById(R.id.circle_progress_file_icon)
        fileIconView = findViewById(R.id.image_file_icon)

        progressBar.setVisibleOrInvisible(false)
        fileIconView.setVisibleOrInvisible(true)

        // The dark variant uses a grey progress color on white; the light one uses white on light
        // grey.
        if (showDarkIcon) {
            progressBar.setBackgroundResource(R.drawable.bg_file_icon_progress_dark)
            progressBar.progressColor = Color.parseColor("#858585")
            progressBar.setBackgroundColor(Color.WHITE)
        } else {
            progressBar.setBackgroundResource(R.drawable.bg_file_icon_progress_light)
            progressBar.progressColor = Color.WHITE
            progressBar.setBackgroundColor(Color.parseColor("#c1c1c1"))
        }

        typedArray.recycle()

        setOnClickListener {
            fileIconClickListener?.onClick()
        }
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // A new job on each attach, since a cancelled job can't start coroutines; this lets the
        // view collect again after being re-attached.
        job = Job()

        launch {
            // Each emitted map can hold entries for many files; other ids are ignored, and a map
            // without this id leaves the view as it is.
            downloadProgressModule.progressFlow.collect { progressMap ->
                fileId?.let { id ->
                    progressMap[id]?.let { progress ->
                        setProgressNoAnim(progress.toInt())
                    }
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        job.cancel()
    }

    fun setIcon(@DrawableRes iconRes: Int) {
        fileIconView.setImageResource(iconRes)
    }

    /**
     * Negative values become 0 and larger values pass through unchanged; unlike setProgressNoAnim,
     * visibility is not touched.
     */
    fun setProgress(progress: Int) {
        val parsedProgress = if (progress < 0) DEFAULT_PROGRESS else progress
        progressBar.setProgress(parsedProgress.toFloat())
    }

    /**
     * Only stores the id; the view changes on the next emission of the flow.
     */
    fun setProgressId(uniqueId: String) {
        fileId = uniqueId
    }

    /**
     * Visibility is decided on the raw value and the bar gets the clamped one. For example, -1
     * shows the icon and sets the bar to 0, 100 shows the icon, and 42 shows the bar at 42.
     */
    private fun setProgressNoAnim(progress: Int) {
        val parsedProgress = if (progress < DEFAULT_PROGRESS) DEFAULT_PROGRESS else progress

        when {
            progress < DEFAULT_PROGRESS || progress == 100 -> {
                fileIconView.setVisibleOrInvisible(true)
                progressBar.setVisibleOrInvisible(false)
            }
            else -> {
                fileIconView.setVisibleOrInvisible(false)
                progressBar.setVisibleOrInvisible(true)
            }
        }

        progressBar.setProgress(parsedProgress.toFloat())
    }
}
