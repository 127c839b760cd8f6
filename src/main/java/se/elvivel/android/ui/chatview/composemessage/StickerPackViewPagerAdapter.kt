/*
 * Supplies one page fragment per sticker pack to a ViewPager2 and builds a small icon view for
 * each pack. Both createFragment and inflatePackView index into the shared packs list, so the list
 * must be filled first and a position must be below its size. Sticker clicks from every page go to
 * the one listener passed in.
 */
package se.elvivel.android.ui.chatview.composemessage

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.domain.Sticker
import se.elvivel.android.domain.StickerPack
import se.elvivel.android.domain.attachments.AttachmentType
import se.elvivel.android.repository.StickerRepository
import se.elvivel.android.ui.chatview.StickerPackPageFragment
import se.elvivel.android.ui.common.image.SupertextImageRequest

class StickerPackViewPagerAdapter(
	val stickerRepository: StickerRepository,
	fragmentManager: FragmentManager,
	lifecycle: Lifecycle,
	val clickListener: StickerClickListener,
) : FragmentStateAdapter(fragmentManager, lifecycle) {
	/**
	 * List order is page order, and getItemCount reads the size of this list directly.
	 */
	val packs = arrayListOf<StickerPack>()

	override fun getItemCount() = packs.size

	override fun createFragment(position: Int): Fragment {
		val pack = packs[position]
		val fragment = StickerPackPageFragment()
		val arguments = Bundle()
		// The pack goes into the fragment's arguments under "pack", which the framework keeps when
		// the fragment is recreated, unlike the listener that is set next as a plain field.
		arguments.putSerializable("pack", pack)
		fragment.arguments = arguments
		fragment.stickerClickListener = clickListener
		return fragment
	}

	fun inflatePackView(position: Int, context: Context): View {
		val pack = packs[position]
		// Inflated with no parent, so the root's layout params are not applied until the caller
		// attaches the view.
		val view = LayoutInflater.from(context).inflate(R.layout.item_chat_sticker_pack_view, null)

		val img = view.findViewById<AppCompatImageView>(R.id.sticker_pack_icon)

		val bannerUrl = pack.bannerUrl
		// A null or empty banner URL falls back to the placeholder drawable.
		if (!bannerUrl.isNullOrEmpty()) {
			SupertextImageRequest.fromContext(img.context, bannerUrl).apply {
				options.attachmentType = AttachmentType.STICKER
				loadIntoView(img)
			}
		} else {
			img.setImageResource(R.drawable.stickerpack_image_placeholder)
		}

		// The mark shows when the pack id, as a string, is among the saved recent pack ids; for
		// example, id 42 matches the entry "42".
		val saved = stickerRepository.appPreferences.getRecentStickerPacks()
		view.findViewById<View>(R.id.recently_downloaded_mark).setVisibleOrGone(
				saved.contains(pack.id.toString())
		)

		return view
	}

	interface StickerClickListener {
		fun onStickerClick(sticker: Sticker)
	}
}
