/*
 * Wraps an adapter refresh in a Runnable: run invokes the optional callback first, then calls
 * notifyDataSetChanged. Both branches of the when on what take that same path.
 */
package se.elvivel.android.ui.inbox

private const val ADAPTER_DATA_SET_CHANGED = 0

class AdapterRefreshRunnable(
    private val callback: (() -> Unit)?,
    private val adapter: InboxChatListAdapter,
    private val what: Int,
) :
    Runnable {
    override fun run() {
        when (what) {
            ADAPTER_DATA_SET_CHANGED -> {
                callback?.invoke()
                adapter.notifyDataSetChanged()
            }
            else -> {
                callback?.invoke()
                adapter.notifyDataSetChanged()
            }
        }
    }
}
