/*
 * Provides a RecyclerView adapter base whose items come from an AsyncListDiffer that the subclass
 * supplies. Counting and binding both read differ().currentList. View creation inflates the layout
 * chosen by getLayoutId(viewType) and then passes it to viewHolder(). Subclasses supply the
 * differ, the layout mapping and the holder factory.
 */
package se.elvivel.android.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView

abstract class BaseListAdapter<T> : RecyclerView.Adapter<BaseViewHolder<T>>() {

    val itemMap = HashMap<Any, Any>()

    /**
     * Called on every count and bind; both read its currentList, so they agree only if the same
     * differ instance is returned each time.
     */
    abstract fun differ(): AsyncListDiffer<T>

    final override fun getItemCount() = this.differ().currentList.size

    final override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        val item = this.differ().currentList[position]
        holder.bind(item)
    }

    abstract fun viewHolder(itemView: View, layoutId: Int, viewType: Int): BaseViewHolder<T>

    /** Returns the layout resource to inflate for the given view type. */
    abstract fun getLayoutId(viewType: Int): Int

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T> {
        val layoutId = getLayoutId(viewType)
        // attachToRoot is false because RecyclerView attaches the holder's view itself.
        val item = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return this.viewHolder(item, layoutId, viewType)
    }

    var nextStableId: Long = 0
}
