/*
 * Shows one sticker pack as a four-column grid of stickers and passes each tapped sticker to
 * stickerClickListener. The pack is read from the "pack" entry of the fragment arguments when the
 * view is created. If that entry is missing, the grid gets no layout manager or adapter and stays
 * empty.
 */
package se.elvivel.android.ui.chatview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import se.elvivel.android.R
import se.elvivel.android.databinding.StickerpackPageFragmentBinding
import se.elvivel.android.domain.StickerPack
import se.elvivel.android.ui.chatview.composemessage.GridAdapterSticker
import se.elvivel.android.ui.chatview.composemessage.StickerPackViewPagerAdapter
import se.elvivel.android.ui.common.BaseFragment

class StickerPackPageFragment : BaseFragment(R.layout.stickerpack_page_fragment) {

    private val viewBinding by viewBinding(StickerpackPageFragmentBinding::bind)
    /**
     * May be set or replaced after the grid is built, because it is read on every tap; while it is
     * null, taps do nothing.
     */
    var stickerClickListener: StickerPackViewPagerAdapter.StickerClickListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.stickerpack_page_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val pack = arguments?.getSerializable("pack") as StickerPack?
        if (pack != null) {
            viewBinding.recyclerView.apply {
                setHasFixedSize(true)
                layoutManager = GridLayoutManager(this@StickerPackPageFragment.context, 4)
                // orEmpty turns a null sticker list into an empty grid instead of a crash.
                adapter = GridAdapterSticker(pack.stickers.orEmpty()) {
                    stickerClickListener?.onStickerClick(it)
                }
            }
        }
    }

    companion object
}
