/*
 * Steps a value upward by one from start toward end, spread over the given duration. When a step
 * is shorter than a millisecond, it runs all steps at once instead. The timer is cancelled on the
 * main thread once the value reaches the end.
 */
package se.elvivel.android.story

import android.os.Handler
import android.os.Looper
import java.util.Timer
import java.util.TimerTask

class TimerHandler(
    private val startValue: Float,
    private val endValue: Float,
    private val durationMillis: Long,
) : AnimationHandler() {
    private val timer = Timer()
    private var currentValue = startValue
    private val mainHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    fun start() {
        val valueRange = endValue - startValue
        // Milliseconds between two steps of one unit
        val frequencyInTime = (if (valueRange > 0) durationMillis / valueRange else 0).toLong()
        if (frequencyInTime > 0)
            timer.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    tick()
                }
            }, 0, frequencyInTime)
        else {
            // The do-while ticks at least once, even when the range is zero or negative.
            do {
                tick()
            } while (currentValue < endValue)
        }
    }

    fun tick() {
        currentValue += 1f
        // The cancel check is posted to the main looper when called from the timer thread.
        val runnable = Runnable {
            if (currentValue >= endValue) timer.cancel()
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else mainHandler.post(runnable)
    }


}
