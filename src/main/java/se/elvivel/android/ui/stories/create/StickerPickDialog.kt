/*
 * A bottom-sheet dialog for picking a sticker from pages of sticker packs, backed by a repository
 * resolved through Koin. A sticker click is forwarded to the listener and the dialog dismisses
 * itself. The page callback records the shown pack as recent and hides the tab's selection
 * indicator. The window is set up so touches outside it are not blocked. Property initializers run
 * before `init`, so the pager adapter exists when `init` builds the callback that reads it.
 */
package se.elvivel.android.ui.stories.create

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.koin.java.KoinJavaComponent
import se.elvivel.android.R
import se.elvivel.android.databinding.DialogChooseStickerBinding
import se.elvivel.android.domain.Sticker
import se.elvivel.android.domain.StickerPack
import se.elvivel.android.repository.StickerRepository
import se.elvivel.android.ui.chatview.composemessage.StickerPackViewPagerAdapter

class StickerPickDialog(
    activity: CreateStoryActivity,
    val actionsListener: StickerDialogListener
) : BottomSheetDialog(activity, android.R.style.Theme_NoTitleBar),
    CoroutineScope {

    /**
     * Coroutines launched in this scope run on the main thread; the context holds no Job of its
     * own.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * The first `.value` read comes from the `pagerAdapter` initializer, so the repository is
     * resolved while the dialog is being constructed.
     */
    private val stickerRepositoryLazy: Lazy<StickerRepository> =
        KoinJavaComponent.inject(StickerRepository::class.java)

    val binding: DialogChooseStickerBinding
    val stickers = ArrayList<StickerPack>()

    /**
     * This is lazy because the binding root only gains a parent after `setContentView` in `init`.
     * Reading it earlier would fail the cast.
     */
    val bottomSheetBehavior by lazy {
        BottomSheetBehavior.from(binding.root.parent as View)
    }

    interface StickerDialogListener {
        fun onStickerSelected(sticker: Sticker)
        fun onClose()
    }

    val pageChangeCallback: ViewPager2.OnPageChangeCallback

    val pagerAdapter = StickerPackViewPagerAdapter(
        stickerRepositoryLazy.value,
        activity.supportFragmentManager,
        activity.lifecycle,
        object : StickerPackViewPagerAdapter.StickerClickListener {
            // The listener is told first and the dialog is dismissed after, so the listener sees
            // the sticker while the dialog is still showing.
            override fun onStickerClick(sticker: Sticker) {
                actionsListener.onStickerSelected(sticker)
                dismiss()
            }
        }
    )

    init {
        binding = DialogChooseStickerBinding.inflate(LayoutInflater.from(activity))

        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The pack comes from the adapter's list at the selected page index. A pack with
                // id -100 is not passed to `updateRecentStickerPack`.
                val pack = pagerAdapter.packs[position]
                if (pack.id != -100L) {
                    stickerRepositoryLazy.value.updateRecentStickerPack(pack.id, false)
                }

                // `getTabAt` returns null when the position is beyond the tab count, and the `!!`
                // on the next line then throws.
                val tab = binding.stickerLayout.stickerPackTabs.getTabAt(position)
                val tabView: View = tab?.view!! // Figure out why can be null.
                // `INVISIBLE` hides the indicator but keeps its space, so the tab layout does not
                // shift.
                tabView.findViewById<View>(R.id.selection_indicator_view).visibility =
                    View.INVISIBLE
            }
        }

        setContentView(binding.root)
        // Each `setFlags(x, x)` call sets only that bit. `NOT_TOUCH_MODAL` lets touches outside
        // reach the windows behind. `WATCH_OUTSIDE_TOUCH` still delivers `ACTION_OUTSIDE` here.
        // `ALT_FOCUSABLE_IM` changes how the window interacts with the input method.
        window?.run {
            setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            )
            setFlags(
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            )
            setFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            )
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            setStatusBarColor(activity.resources.getColor(R.color.grey))
            // Alpha 40 of 255 gives a light black tint behind the sheet.
            setBackgroundDrawable(ColorDrawable(Color.argb(40, 0, 0, 0)))
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        }

        setCancelable(true)
        setCanceledOnTouchOutside(true)
        dismissWithAnimation = true
        setOnShowListener(StickerPickShowListener(this))

        binding.stickerLayout.run {
            stickerPackTabs.tabMode = TabLayout.MODE_SCROLLABLE
            stickerPackTabs.tabGravity = TabLayout.GRAVITY_FILL
        }

        // A tap on the sticker layout root only calls `onClose`. It does not dismiss the dialog
        // itself.
        binding.stickerLayout.root.setOnClickListener { v ->
            actionsListener.onClose()
        }
    }

    companion object {
        const val INITIAL_TAB = 0
    }
}
