/*
 * Circular indicator for one message's download. While attached, it collects a map of progress
 * values keyed by message id string and forwards the entry for filterMessageId to setProgress.
 * setProgress shows the view while a download is in flight and hides it at 100 or below zero.
 * setMessageId chooses which message to follow.
 */
package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.util.AttributeSet
import com.natasa.progressviews.CircleProgressBar
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmOverloads
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import se.mitarix.utils.setVisibleOrInvisible
import se.elvivel.android.repository.DownloadProgressModule

class ChatCircleProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CircleProgressBar(context, attrs, 0), CoroutineScope {

    val downloadProgressModule: DownloadProgressModule by KoinJavaComponent.inject(
        DownloadProgressModule::class.java
    )

    /**
     * 0 means no message is selected; every emission is skipped until setMessageId gives a
     * non-zero id.
     */
    var filterMessageId: Long = 0
    lateinit var job: Job
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A fresh job per attach, because a cancelled job cannot launch new coroutines.
        job = Job()

        launch {
            downloadProgressModule.progressFlow.collect { map ->
                if (filterMessageId != 0L) {
                    // Keys are strings, so id 42 looks up "42"; a missing key leaves progress
                    // unchanged.
                    val progress = map[filterMessageId.toString()]
                    progress?.let { setProgress(it.toFloat()) }
                }
            }
        }
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        job.cancel()
    }

    fun setMessageId(messageId: Long) {
        this.filterMessageId = messageId
    }


    override fun setProgress(progress: Float) {
        // 37 shows the view, while 100 and -1 hide it.
        this.setVisibleOrInvisible(progress != 100F && !(progress < 0))
        super.setProgress(progress)
    }


}
