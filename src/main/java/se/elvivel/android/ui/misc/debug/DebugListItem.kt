package se.elvivel.android.ui.misc.debug

/**
 * One row of the debug list: its title and the action run when it is tapped.
 */
open class DebugListItem(val title: String, val listener: ItemClickListener?) {

    interface ItemClickListener {
        fun onClick()
    }
}

/**
 * A section title in the debug list; it has no action.
 */
class DebugListItemSeparator(title: String, listener: ItemClickListener?) : DebugListItem(title, listener)
