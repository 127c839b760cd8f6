/*
 * Prepares the sticker bottom sheet each time it is shown. The peek height is set to the root
 * layout's measured height so the whole sheet opens. The pager is then rebound to the adapter and
 * tab mediator, and the adapter is refilled from a copy of the dialog's packs. Finally, each tab
 * gets an inflated pack view and its pack as a tag.
 */
package se.elvivel.android.ui.stories.create

import android.content.DialogInterface
import com.google.android.material.tabs.TabLayoutMediator

class StickerPickShowListener(val dialog: StickerPickDialog) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface?) {

        dialog.bottomSheetBehavior.peekHeight = dialog.binding.rootLayout.height

        val stickers = ArrayList(dialog.stickers)

        with(dialog.binding.stickerLayout) {
            // Unregistering before registering keeps the callback from being added twice when the
            // dialog is shown again.
            stickerPager.unregisterOnPageChangeCallback(dialog.pageChangeCallback)
            stickerPager.setAdapter(dialog.pagerAdapter)
            TabLayoutMediator(stickerPackTabs, stickerPager) { _, _ -> }.attach()
            stickerPager.registerOnPageChangeCallback(dialog.pageChangeCallback)
            with(dialog.pagerAdapter) {
                packs.clear()
                packs.addAll(stickers)
                notifyDataSetChanged()

                (0 until stickerPackTabs.tabCount).forEach { index ->
                    stickerPackTabs.getTabAt(index)?.run {
                        customView = dialog.pagerAdapter.inflatePackView(index, dialog.context)
                        tag = stickers[index]
                    }
                }
            }
        }
    }

}
