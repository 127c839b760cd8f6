package se.elvivel.android.ui.attachmenthistory

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import se.elvivel.android.R

class SectionsPagerAdapter(fragmentActivity: FragmentActivity, private val chatId: Long) : FragmentStateAdapter(fragmentActivity) {
    companion object {
        /**
         * Array order sets the tab order, and its size is the page count; createFragment turns a
         * position into a tab through AttachmentHistoryTab.fromCode, so each title stands at its
         * tab's code (FILES 2, AUDIO 3).
         */
        val tabTitleIds = arrayOf(
            R.string.all,
            R.string.SingleSharedMediaActivity_imagesTitle,
            R.string.files,
            R.string.AttachmentType_AUDIO,
            R.string.SingleSharedMediaActivity_sticker
        )
    }

    override fun createFragment(position: Int): Fragment {
        val tab = AttachmentHistoryTab.fromCode(position)
        val result = MediaAttachmentFragment()
        result.arguments = Bundle().apply {
            // The fragment gets the chat id and the tab code under these keys.
            putLong("chat_id", chatId)
            putInt("attachment_history_tab_id", tab.code)
        }
        return result
    }

    override fun getItemCount(): Int {
        return tabTitleIds.size
    }

}
