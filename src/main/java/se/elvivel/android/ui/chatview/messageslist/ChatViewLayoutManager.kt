package se.elvivel.android.ui.chatview.messageslist

import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Only supportsPredictiveItemAnimations is overridden here, and it always returns false;
 * everything else is LinearLayoutManager behaviour.
 */
class ChatViewLayoutManager(orientation: Int) : LinearLayoutManager(null, orientation, false) {
    override fun supportsPredictiveItemAnimations() = false

}
