/*
 * Fills a row with one square image per sticker of the DoodleOptions argument. Each image is
 * loaded with Glide, and a tapped sticker is forwarded to the host activity.
 */
package se.mitarix.doodle.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import se.elvivel.android.R
import se.mitarix.doodle.core.doodle.DoodleOptions
import se.mitarix.doodle.ui.listener.OnGizmoSelectedListener

/**
 * Row of the stickers in the "options" argument, each "height" pixels high. A tap hands the
 * sticker to the hosting activity, which must implement OnGizmoSelectedListener.
 */
class GizmosPanelFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_doodle_gizmos, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getInt gives 0 when the height argument is absent, which would leave the images with no
        // size.
        val height = requireArguments().getInt("height")
        val options = requireArguments().getSerializable("options") as DoodleOptions?
        val row = view.findViewById<LinearLayout>(R.id.gizmo_list)
        // A missing options argument or a null sticker list leaves the row empty.
        options?.stickers?.forEach { sticker ->
            val image = ImageView(requireContext())
            // Width and height both use height, so every image is square, e.g. 96×96 for a height
            // of 96.
            image.layoutParams = LinearLayout.LayoutParams(height, height)
            Glide.with(this).load(sticker.label).into(image)
            // The host is cast when the image is tapped, not when the fragment attaches.
            image.setOnClickListener { (activity as OnGizmoSelectedListener).onGizmoSelected(sticker) }
            row.addView(image)
        }
    }
}
