// Stand-in for androidx.recyclerview:recyclerview-selection, which no registry here serves: the members this app
// calls, written from its callers. A long press selects an item (a touch held down, or the item view's long click),
// taps then toggle items while a selection exists.
package androidx.recyclerview.selection

import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Maps adapter positions to selection keys and back. */
abstract class ItemKeyProvider<K>(val scope: Int = SCOPE_MAPPED) {
    abstract fun getKey(position: Int): K?
    abstract fun getPosition(key: K): Int

    companion object {
        const val SCOPE_MAPPED = 0
        const val SCOPE_CACHED = 1
    }
}

/** Finds the item under a touch. */
abstract class ItemDetailsLookup<K> {
    abstract fun getItemDetails(e: MotionEvent): ItemDetails<K>?

    abstract class ItemDetails<K> {
        abstract fun getPosition(): Int
        abstract fun getSelectionKey(): K?
    }
}

/** How keys are saved in a Bundle; this app keeps Long keys only. */
class StorageStrategy<K> private constructor() {
    companion object {
        @JvmStatic
        fun createLongStorage(): StorageStrategy<Long> = StorageStrategy()
    }
}

/** The selected keys, in the order they were selected. */
class Selection<K> internal constructor(internal val keys: LinkedHashSet<K> = LinkedHashSet()) : Iterable<K> {
    override fun iterator(): Iterator<K> = keys.toList().iterator()
    fun size(): Int = keys.size
    fun isEmpty(): Boolean = keys.isEmpty()
    operator fun contains(key: K?): Boolean = keys.contains(key)
}

abstract class SelectionTracker<K> {
    abstract val selection: Selection<K>
    abstract fun addObserver(observer: SelectionObserver<K>)
    abstract fun hasSelection(): Boolean
    abstract fun isSelected(key: K?): Boolean
    abstract fun select(key: K): Boolean
    abstract fun deselect(key: K): Boolean
    abstract fun clearSelection(): Boolean
    abstract fun onSaveInstanceState(state: Bundle)
    abstract fun onRestoreInstanceState(state: Bundle?)

    abstract class SelectionObserver<K> {
        open fun onItemStateChanged(key: K, selected: Boolean) {}
        open fun onSelectionRefresh() {}
        open fun onSelectionChanged() {}
        open fun onSelectionRestored() {}
    }

    abstract class SelectionPredicate<K> {
        abstract fun canSetStateForKey(key: K, nextState: Boolean): Boolean
        abstract fun canSetStateAtPosition(position: Int, nextState: Boolean): Boolean
        abstract fun canSelectMultiple(): Boolean
    }

    /**
     * The storage argument is ignored here. The library saves and restores keys of the
     * StorageStrategy's type, while this stub's onSaveInstanceState keeps Long keys only and drops
     * any others.
     */
    class Builder<K>(
        private val selectionId: String,
        private val recyclerView: RecyclerView,
        private val keyProvider: ItemKeyProvider<K>,
        private val detailsLookup: ItemDetailsLookup<K>,
        @Suppress("UNUSED_PARAMETER") storage: StorageStrategy<K>,
    ) {
        private var predicate: SelectionPredicate<K> = object : SelectionPredicate<K>() {
            override fun canSetStateForKey(key: K, nextState: Boolean) = true
            override fun canSetStateAtPosition(position: Int, nextState: Boolean) = true
            override fun canSelectMultiple() = true
        }

        fun withSelectionPredicate(predicate: SelectionPredicate<K>): Builder<K> = apply { this.predicate = predicate }

        fun build(): SelectionTracker<K> =
            DefaultSelectionTracker(selectionId, recyclerView, keyProvider, predicate).also { it.attach(detailsLookup) }
    }
}

class DefaultSelectionTracker<K>(
    private val selectionId: String,
    private val recyclerView: RecyclerView,
    private val keyProvider: ItemKeyProvider<K>,
    private val predicate: SelectionTracker.SelectionPredicate<K>,
) : SelectionTracker<K>() {
    override val selection = Selection<K>()
    private val observers = ArrayList<SelectionObserver<K>>()

    override fun addObserver(observer: SelectionObserver<K>) {
        observers.add(observer)
    }

    override fun hasSelection() = !selection.isEmpty()

    override fun isSelected(key: K?) = key != null && key in selection

    override fun select(key: K): Boolean {
        if (isSelected(key) || !predicate.canSetStateForKey(key, true)) return false
        if (!predicate.canSelectMultiple()) selection.keys.toList().forEach { setState(it, false) }
        setState(key, true)
        observers.forEach { it.onSelectionChanged() }
        return true
    }

    override fun deselect(key: K): Boolean {
        if (!isSelected(key) || !predicate.canSetStateForKey(key, false)) return false
        setState(key, false)
        observers.forEach { it.onSelectionChanged() }
        return true
    }

    override fun clearSelection(): Boolean {
        if (!hasSelection()) return false
        selection.keys.toList().forEach { setState(it, false) }
        observers.forEach { it.onSelectionChanged() }
        return true
    }

    private fun setState(key: K, selected: Boolean) {
        if (selected) selection.keys.add(key) else selection.keys.remove(key)
        val position = keyProvider.getPosition(key)
        if (position != RecyclerView.NO_POSITION) recyclerView.adapter?.notifyItemChanged(position)
        observers.forEach { it.onItemStateChanged(key, selected) }
    }

    override fun onSaveInstanceState(state: Bundle) {
        state.putLongArray(STATE_KEY + selectionId, selection.mapNotNull { it as? Long }.toLongArray())
    }

    @Suppress("UNCHECKED_CAST")
    override fun onRestoreInstanceState(state: Bundle?) {
        val keys = state?.getLongArray(STATE_KEY + selectionId) ?: return
        keys.forEach { setState(it as K, true) }
        observers.forEach { it.onSelectionRestored() }
    }

    /**
     * Here only a long press, taps while a selection exists, and an item's long click change the
     * selection. The library's drag-to-extend and band selection are absent.
     */
    internal fun attach(detailsLookup: ItemDetailsLookup<K>) {
        val gestures = GestureDetector(recyclerView.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(e: MotionEvent) {
                keyAt(e, detailsLookup)?.let { select(it) }
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                if (!hasSelection()) return false
                val key = keyAt(e, detailsLookup) ?: return false
                return if (isSelected(key)) deselect(key) else select(key)
            }
        })
        // An item view's long click (what accessibility services and performLongClick give) is a long press at its centre,
        // unless the app handles that view's long clicks itself.
        recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                if (view.hasOnLongClickListeners()) return
                view.setOnLongClickListener {
                    val centre = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.x + view.width / 2f, view.y + view.height / 2f, 0)
                    val key = keyAt(centre, detailsLookup).also { centre.recycle() }
                    key != null && select(key)
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {}
        })
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean =
                gestures.onTouchEvent(e) && hasSelection()
        })
    }

    private fun keyAt(e: MotionEvent, detailsLookup: ItemDetailsLookup<K>): K? {
        val details = detailsLookup.getItemDetails(e) ?: return null
        if (!predicate.canSetStateAtPosition(details.getPosition(), !isSelected(details.getSelectionKey()))) return null
        return details.getSelectionKey()
    }

    private companion object {
        const val STATE_KEY = "androidx.recyclerview.selection:"
    }
}
