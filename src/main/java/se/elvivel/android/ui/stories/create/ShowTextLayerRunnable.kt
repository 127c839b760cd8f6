package se.elvivel.android.ui.stories.create

import kotlin.jvm.internal.Ref
import se.mitarix.doodle.core.text.TextLayer

// Makes the placed text layer interactive again once it has been positioned
class ShowTextLayerRunnable(val mode: Int, val layerRef: Ref.ObjectRef<TextLayer?>) :
    Runnable {

    /**
     * Runs 250 ms after CreateStoryClickListener places a layer. layerRef must hold a layer by
     * then, or the !! throws.
     */
    override fun run() {
        when (mode) {
            0, 1 -> layerRef.element!!.setInteractive(true)
            else -> layerRef.element!!.setInteractive(true)
        }
    }
}
