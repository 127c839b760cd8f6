/*
 * Renders one vote button as a compound view in one of three states: hidden, an enabled like
 * button, or a disabled countdown until the next allowed vote. Colours and whether to show a label
 * are read from XML attributes once, at construction. Callers drive it through setState, which
 * stores the state and passes it to handleState. The countdown runs as a main-thread coroutine fed
 * by a ticker channel and switches the view back to the like state by itself. All such coroutines
 * share one Job, which is cancelled when the view leaves the window.
 */
package se.elvivel.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ReceiveChannel
import org.koin.java.KoinJavaComponent
import se.mitarix.utils.TimerProvider
import se.mitarix.utils.dpToPx
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewVoteButtonBinding
import kotlin.coroutines.CoroutineContext

class VoteButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs, 0), CoroutineScope {

    /**
     * The main dispatcher plus the view's own job, so every coroutine launched here runs on the UI
     * thread and stops when job is cancelled.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    val timerProvider: TimerProvider by KoinJavaComponent.inject(TimerProvider::class.java)
    private val job = Job()
    /**
     * Captures the context at construction, and that context holds job, so cancelling job in
     * onDetachedFromWindow also ends the countdown loop.
     */
    private val scope = CoroutineScope(coroutineContext)
    /**
     * Every branch of handleState cancels the previous channel, so at most one countdown feeds the
     * button at a time.
     */
    private var ticker: ReceiveChannel<Unit>? = null
    /**
     * Stays uninitialised until setState runs, and reading it before then throws.
     */
    lateinit var uiState: VoteButtonState
    private val binding: ViewVoteButtonBinding
    /**
     * likeColor and timerColor are read from attrs when it is non-null. Otherwise they keep the
     * same black default that the attribute lookup uses.
     */
    private var likeColor: Int? = Color.rgb(0, 0, 0)
    private var timerColor: Int? = Color.rgb(0, 0, 0)
    private var showText: Boolean = false

    init {
        LayoutInflater.from(context).inflate(R.layout.view_vote_button, this)
        binding = ViewVoteButtonBinding.bind(this)

        // Without attrs, as when the view is created from code, the button keeps the layout's
        // colours and the label stays hidden.
        attrs?.let {
            val attributes =
                context.obtainStyledAttributes(attrs, R.styleable.VoteButton)

            likeColor =
                attributes.getColor(R.styleable.VoteButton_likeColor, Color.rgb(0, 0, 0))
            timerColor =
                attributes.getColor(R.styleable.VoteButton_timerColor, Color.rgb(0, 0, 0))
            val imageColor =
                attributes.getColor(R.styleable.VoteButton_imageColor, Color.rgb(0, 0, 0))
            showText = attributes.getBoolean(R.styleable.VoteButton_showText, false)

            binding.button.setTextColor(imageColor)
            binding.button.setIconTint(ColorStateList.valueOf(imageColor))

            // The TypedArray must be recycled after reading, and every needed value has already
            // been copied into fields above.
            attributes.recycle()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        job.cancel()
    }

    /**
     * The two object states are compared with ==, while ShowTimerState needs is, because each
     * timer state is a separate data-class instance carrying its own deadline.
     */
    private fun handleState(uiState: VoteButtonState) {
        when {
            uiState == VoteButtonState.HideButtonState -> {
                ticker?.cancel()
                isVisible = false
            }

            uiState == VoteButtonState.ShowLikeState -> {
                ticker?.cancel()
                isVisible = true
                binding.button.icon =
                    AppCompatResources.getDrawable(
                        context,
                        R.drawable.ic_like
                    )
                binding.button.backgroundTintList = ColorStateList.valueOf(likeColor!!)
                binding.button.isEnabled = true
                binding.button.text = if (showText) context.getString(R.string.like) else ""
                binding.button.iconPadding = if (showText) 10.dpToPx(context) else 0
            }

            uiState is VoteButtonState.ShowTimerState -> {
                isVisible = true
                // Disabled during the countdown so the click listener cannot fire, and the icon is
                // removed so the text alone shows the time.
                binding.button.isEnabled = false
                binding.button.icon = null
                binding.button.backgroundTintList = ColorStateList.valueOf(timerColor!!)
                ticker?.cancel()
                ticker = timerProvider.ticker()
                scope.launch {
                    for (tick in ticker!!) {
                        val currentTime = System.currentTimeMillis()
                        val nextTimeVote = (uiState as VoteButtonState.ShowTimerState).nextTimeVote
                        // Less than one second left counts as done. For example, with 800 ms
                        // remaining the button switches to like at once instead of showing zero
                        // seconds, and the channel is cancelled to end this loop.
                        if (currentTime + 1000 > nextTimeVote) {
                            handleState(VoteButtonState.ShowLikeState)
                            ticker?.cancel()
                        } else {
                            // Example: 3,725,400 ms left gives 3725 s, which is 1 hour, 2 minutes
                            // and 5 seconds, so the hours format is used with 01 and 02. 65,000 ms
                            // left gives 0 hours, 1 minute and 5 seconds, so the minutes format is
                            // used.
                            val timeInSeconds = (nextTimeVote - currentTime) / 1000
                            val hours = timeInSeconds / 3600
                            val minutes = timeInSeconds % 3600 / 60
                            val seconds = timeInSeconds % 60

                            // Only the two largest units are shown, so seconds are dropped once an
                            // hour or more remains.
                            val timeFormatted = when {
                                hours > 0 -> {
                                    context.getString(
                                        R.string.time_format_hours,
                                        hours.addFirstZero(),
                                        minutes.addFirstZero()
                                    )
                                }

                                minutes > 0 -> {
                                    context.getString(
                                        R.string.time_format_minutes,
                                        minutes.addFirstZero(),
                                        seconds.addFirstZero()
                                    )
                                }

                                else -> {
                                    context.getString(
                                        R.string.time_format_seconds,
                                        seconds.addFirstZero()
                                    )
                                }
                            }

                            binding.button.text = context.getString(R.string.timer_text, timeFormatted)
                        }
                    }
                }
            }
        }
    }

    fun setOnLikeClickListener(likeClick: () -> Unit) {
        binding.button.setOnClickListener { likeClick() }
    }

    fun setState(state: VoteButtonState) {
        this.uiState = state
        handleState(this.uiState)
    }

    /**
     * Pads single digits for the clock format, so 7 becomes 07 and 12 stays 12.
     */
    private fun Long.addFirstZero(): String {
        return if (this < 10) "0$this" else "$this"
    }

    sealed class VoteButtonState {
        data class ShowTimerState(val nextTimeVote: Long) : VoteButtonState()
        object ShowLikeState : VoteButtonState()
        object HideButtonState : VoteButtonState()
    }

    companion object {
        private const val ZERO = 0
    }
}
