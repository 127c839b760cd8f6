/*
 * Shows a chat's shared media as swipeable tabs. The chat id from the intent feeds both the pager
 * adapter and the ViewModel. TabLayoutMediator links the tabs to the pages, and the chat name
 * LiveData is observed for this activity's lifecycle.
 */
package se.elvivel.android.ui.attachmenthistory

import android.os.Bundle
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.tabs.TabLayoutMediator
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityAttachmentHistoryBinding
import se.elvivel.android.imagesviewer.FragmentCallbackObserver
import se.elvivel.android.ui.common.BaseActivity

class AttachmentHistoryActivity : BaseActivity(R.layout.activity_attachment_history) {
    val viewBinding by viewBinding(ActivityAttachmentHistoryBinding::bind)
    private val viewModel: AttachmentHistoryViewModel by viewModel()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(viewBinding.toolbarView.toolbarView)
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_24px)
        }
        viewBinding.toolbarView.setTitle(getString(R.string.shared_media))

        viewBinding.toolbarView.setNavigationOnClickListener {
            onBackPressed()
        }

        // Falls back to -1 when the extra is missing, and that value is passed on unchecked to the
        // adapter and the ViewModel.
        val chatId = intent.getLongExtra("chat_id", -1L)

        val viewPager = viewBinding.viewPager
        viewPager.adapter = SectionsPagerAdapter(
            this, chatId
        )

        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not rebuild them.
        viewPager.offscreenPageLimit = 3

        // The adapter must be set first, because TabLayoutMediator fails on attach() when the
        // pager has none.
        TabLayoutMediator(
            viewBinding.tabs,
            viewPager,
            AttachmentHistoryTabConfigurator(this)
        ).attach()

        viewModel
            .getChatNameLiveData(chatId)
            .observe(this, FragmentCallbackObserver(this, 1))
    }

    companion object
}
