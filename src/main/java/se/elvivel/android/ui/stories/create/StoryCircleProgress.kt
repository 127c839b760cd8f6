/*
 * A circular progress view that follows upload progress from an injected module while it is
 * attached to a window. It starts hidden, fades in when progress arrives, and hides again at 100.
 * A new Job is made on attach and cancelled on detach, and the coroutine context reads that Job.
 */
package se.elvivel.android.ui.stories.create

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.natasa.progressviews.CircleProgressBar
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import se.elvivel.android.R
import se.elvivel.android.repository.UploadStoryProgressModule

class StoryCircleProgress @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : CircleProgressBar(context, attributeSet, 0), CoroutineScope {

    /**
     * The getter is evaluated on each access and combines the current `job`. Launching before the
     * first attach throws, because `job` is still uninitialized.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    lateinit var job: Job
    private val uploadStoryProgressModuleLazy: Lazy<UploadStoryProgressModule> =
        KoinJavaComponent.inject(UploadStoryProgressModule::class.java)
    val uploadStoryProgressModule: UploadStoryProgressModule
        get() = uploadStoryProgressModuleLazy.value

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A cancelled Job cannot be reused, so each attach creates a new one. This lets the view
        // collect again after it is detached and reattached.
        job = Job()
        launch {
            // Each emitted value is converted to a float, so 42 becomes 42f. Collection stops when
            // the Job is cancelled on detach.
            uploadStoryProgressModule.progressFlow.collect {
                setProgress(it.toFloat())
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        job.cancel()
    }

    private val appearAnimation: Animation =
        AnimationUtils.loadAnimation(context, R.anim.fade_item_in)

    init {
        visibility = View.GONE
    }

    override fun setProgress(i: Float) {
        var hide = false
        // Only exactly 100f hides the view. Any other value, including one above 100, shows it and
        // starts the fade-in only when no animation is set or the current one has not started.
        if (i == 100f) {
            appearAnimation.cancel()
            hide = true
        } else if (animation == null || !animation.hasStarted()) {
            startAnimation(appearAnimation)
        }
        visibility = if (hide) View.GONE else View.VISIBLE
        super.setProgress(i)
    }
}
