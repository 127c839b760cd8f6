/*
 * Binds a list of AttachmentButton entries to icon-and-label tiles in a RecyclerView. The list is
 * replaced as a whole from outside. onCreateViewHolder inflates a tile and caches its views in
 * ViewHolder. onBindViewHolder then sets the icon, label, click action and background colour for
 * each position.
 */
package se.elvivel.android.ui.chatview

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R

class AttachmentsButtonsAdapter(context: ChatViewActivity) : RecyclerView.Adapter<AttachmentsButtonsAdapter.ViewHolder>() {

    class AttachmentButton(val iconResId: Int, val backgroundColor: Int, val labelResId: Int, onClickListener: AddAttachmentActionClickListener) {
        /**
         * The AddAttachmentActionClickListener is stored as a View.OnClickListener, so it can be
         * attached directly to the tile.
         */
        val onClickListener: View.OnClickListener = onClickListener
    }

    val context: Context = context

    var items: List<AttachmentButton> = ArrayList()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]

        // The drawable is resolved through the activity, so theme attributes apply.
        val icon = context.getDrawable(item.iconResId)
        holder.imageButton.setImageDrawable(icon)
        holder.labelButton.setText(item.labelResId)

        // The listener goes on the whole tile, not only on the icon.
        holder.layout.setOnClickListener(item.onClickListener)

        (holder.imageButtonContainer.background as GradientDrawable?)?.setColor(item.backgroundColor)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing the parent with false gives the tile the parent's layout params and leaves
        // attaching it to the RecyclerView.
        val view = LayoutInflater.from(context).inflate(R.layout.item_attachment_small_button, parent, false)

        return ViewHolder(view)
    }

    open class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layout: LinearLayout = view.findViewById(R.id.layout)
        val imageButtonContainer: LinearLayout = view.findViewById(R.id.image_button_container)
        val imageButton: AppCompatImageView = view.findViewById(R.id.image_button)
        val labelButton: TextView = view.findViewById(R.id.label_button)
    }
}
