package se.elvivel.android.ui.stories.create

import android.content.DialogInterface
import androidx.camera.core.h_2
import com.google.android.material.tabs.TabLayoutMediator

class StickerPickShowListener(val dialog: StickerPickDialog) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface?) {

        dialog.bottomSheetBehaviorLazy.value.L(dialog.binding.rootLayout.height)

        // Copied before packs is cleared, so the refill still works even when packs and
        // dialog.stickers are the same list.
        val stickers = ArrayList(dialog.stickers)

        with(dialog.binding.stickerLayout) {
            viewPager.g(dialog.pageChangeCallback)
            viewPager.setAdapter(dialog.pagerAdapter)
            TabLayoutMediator(tabLayout, viewPager, h_2(1)).a()
            viewPager.c(dialog.pageChangeCallback)
            with(dialog.pagerAdapter) {
                packs.clear()
                packs.addAll(stickers)
                l()

                (0 until tabLayout.tabCount).forEach { index ->
                    tabLayout.getTabAt(index)?.run {
                        customView = dialog.pagerAdapter.inflateSelectedPackView(index, dialog.context)
                        tag = stickers[index]
                    }
                }
            }
        }
    }

}
