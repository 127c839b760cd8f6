/*
 * Gives attachment views a pair of bindings, one for sent and one for received messages. The
 * subclass factories create each binding on its first read.
 */
package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

abstract class AttachmentSentReceivedBase<Sent : ViewBinding, Received : ViewBinding>(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Creation is deferred, so the open factory is not called from this constructor. The cast to
     * Sent is unchecked, so the factory must return that type.
     */
    private val sentBindingLazy = lazy { createSentBinding() as Sent }

    private val receivedBindingLazy = lazy { createReceivedBinding() as Received }

    val viewBindingSent get() = sentBindingLazy.value

    val viewBindingReceived get() = receivedBindingLazy.value

    abstract fun createSentBinding(): ViewBinding

    abstract fun createReceivedBinding(): ViewBinding
}
