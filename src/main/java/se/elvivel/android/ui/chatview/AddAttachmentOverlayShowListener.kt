/*
 * Prepares the overlay each time it is shown: sets the sheet peek height, then rebuilds the
 * sticker pager and its tabs from the dialog's attachments. The list is copied, the selected
 * sticker pack is put first when it has stickers, and the adapter's packs are replaced with it.
 * The TabLayoutMediator is kept in a field so the next show can detach the old one before
 * attaching a new one. Each tab then gets an inflated pack view and the list item at its position
 * as its tag.
 */
package se.elvivel.android.ui.chatview

import android.content.DialogInterface
import com.google.android.material.tabs.TabLayoutMediator

class AddAttachmentOverlayShowListener(private val dialog: AddAttachmentOverlayDialog) :
    DialogInterface.OnShowListener {

    private var tabLayoutMediator: TabLayoutMediator? = null

    override fun onShow(dialogInterface: DialogInterface?) {
        // Peek height equals the root's measured height, so the collapsed sheet shows the whole
        // layout.
        dialog.bottomSheetBehavior.peekHeight = dialog.viewBinding.root.height

        // Copied so that inserting the sticker pack does not change dialog.attachments.
        val attachments = ArrayList(dialog.attachments)
        // A pack whose stickers list is null or empty is left out; otherwise it takes index 0 and
        // shifts the rest, e.g. three attachments become four items.
        dialog.selectedStickerPack?.takeIf { it.stickers?.isNotEmpty() == true }?.let { stickerPack ->
            attachments.add(0, stickerPack)
        }

        // stickers
        with(dialog.viewBinding.inputStickerLayout) {
            // Removing the callback before adding it again keeps repeated shows from registering
            // it more than once.
            stickerPager.unregisterOnPageChangeCallback(dialog.pageChangeCallback)

            stickerPager.adapter = dialog.stickerPagerAdapter

            // Detaching the mediator from an earlier show stops two mediators driving the same
            // tabs.
            tabLayoutMediator?.detach()
            tabLayoutMediator = TabLayoutMediator(stickerPackTabs, stickerPager) { _, _ -> }.also { it.attach() }

            stickerPager.registerOnPageChangeCallback(dialog.pageChangeCallback)

            with(dialog.stickerPagerAdapter.packs) {
                clear()
                addAll(attachments)
            }
            dialog.stickerPagerAdapter.notifyDataSetChanged()

            for (position in 0 until stickerPackTabs.tabCount) {
                stickerPackTabs.getTabAt(position)?.apply {
                    customView = dialog.stickerPagerAdapter.inflatePackView(
                        position = position,
                        context = dialog.context
                    )
                    // The tag is the item at the same index of attachments, the same order just
                    // put into packs.
                    tag = attachments[position]
                }
            }
        }
    }
}
