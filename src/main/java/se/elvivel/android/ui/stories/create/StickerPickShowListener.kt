package se.elvivel.android.ui.stories.create

import android.content.DialogInterface
import com.google.android.material.tabs.TabLayoutMediator

class StickerPickShowListener(val dialog: StickerPickDialog) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface?) {

        dialog.bottomSheetBehavior.peekHeight = dialog.binding.rootLayout.height

        // Copied before packs is cleared, so the refill still works even when packs and
        // dialog.stickers are the same list.
        val stickers = ArrayList(dialog.stickers)

        with(dialog.binding.stickerLayout) {
            viewPager.unregisterOnPageChangeCallback(dialog.pageChangeCallback)
            viewPager.setAdapter(dialog.pagerAdapter)
            TabLayoutMediator(tabLayout, viewPager) { _, _ -> }.attach()
            viewPager.registerOnPageChangeCallback(dialog.pageChangeCallback)
            with(dialog.pagerAdapter) {
                packs.clear()
                packs.addAll(stickers)
                notifyDataSetChanged()

                (0 until tabLayout.tabCount).forEach { index ->
                    tabLayout.getTabAt(index)?.run {
                        customView = dialog.pagerAdapter.inflatePackView(index, dialog.context)
                        tag = stickers[index]
                    }
                }
            }
        }
    }

}
