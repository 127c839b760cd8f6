/*
 * An ArrayList of DebugListItem holding the debug screen's rows; each override just forwards to
 * ArrayList, so lookup and removal rely on DebugListItem equality.
 */
package se.elvivel.android.ui.misc.debug

class DebugItemList : ArrayList<DebugListItem>() {

    override fun contains(element: DebugListItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: DebugListItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: DebugListItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: DebugListItem): Boolean {
        return super.remove(element)
    }
}
