/*
 * Forwards view clicks, either as a Unit sent into a coroutine producer channel (type 0) or to a
 * view callback (any other type).
 */
package se.elvivel.android.util.extensions

import android.view.View
import kotlinx.coroutines.channels.ProducerScope

class ProducerClickListener(private val target: Any, private val type: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            0 -> (target as ProducerScope<Unit>).trySend(Unit)
            else -> (target as (View?) -> Unit)(v)
        }
    }
}
