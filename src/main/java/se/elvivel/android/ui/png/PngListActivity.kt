/*
 * Shows a list of public chats, lets the user pick one in a confirmation dialog, and returns the
 * joined chat's ID to the caller. The activity only renders state: it observes the view model's
 * list, loading, joining, failure, error and selection values and maps each to views, toasts or
 * dialogs. A tap on a row flows from the view holder to onPngSelected, which stores the item in
 * the view model; the selection observer then builds the join dialog. When the view model reports
 * a joined chat, the result intent is set and the activity finishes, and the nested JoinPNG
 * contract reads that result back.
 */
package se.elvivel.android.ui.png

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContract
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.showToastResId
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityPngListBinding
import se.elvivel.android.databinding.DialogPngJoinBinding
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.repository.PngChatItem
import se.elvivel.android.ui.chatcreation.ImageDialog
import se.elvivel.android.ui.common.BaseActivity

class PngListActivity : BaseActivity(R.layout.activity_png_list), OnPngListener {

    val viewModel by viewModel<PngListViewModel>()

    private lateinit var contactsAdapter: PngListAdapter

    private val viewBinding by viewBinding(ActivityPngListBinding::bind)

    /**
     * Created on first use and not cancelable, so the user cannot dismiss it while a join is in
     * progress; the joining observer is the only place that shows or dismisses it.
     */
    private val loadingDialog by lazy {
        ProgressDialog(this).apply {
            setMessage(getString(R.string.joining_png))
            setCancelable(false)
        }
    }

    override fun onPngSelected(item: PngChatItem) {
        viewModel.selectedPng.value = item
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(viewBinding.toolbar.toolbarView)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back)
        }
        viewBinding.toolbar.setNavigationOnClickListener { onBackPressed() }


        contactsAdapter = PngListAdapter()
        // Must be set before the recycler view creates any holders, since each holder keeps the
        // listener it was given at creation.
        contactsAdapter.listener = this

        with (viewBinding.recyclerView) {
            layoutManager = LinearLayoutManager(context)
            adapter = this@PngListActivity.contactsAdapter
        }

        viewModel.pngList.observe(this) { list ->
            contactsAdapter.asyncListDiffer.submitList(list)
        }

        viewModel.joinedChat.observe(this) { chatID ->
            setResult(Activity.RESULT_OK, Intent().apply { putExtra(JoinPNG.RESULT_EXTRA_NAME, chatID) })
            finish()
        }

        viewModel.loading.observe(this) { loading ->
            viewBinding.loading.visibility = if (loading) View.VISIBLE else View.GONE
        }

        viewModel.joining.observe(this) { joining ->
            if (joining) {
                loadingDialog.show()
            } else {
                loadingDialog.dismiss()
            }
        }

        viewModel.loadFailed.observe(this) { loadFailed ->
            viewBinding.tryAgainContainer.visibility = if (loadFailed) View.VISIBLE else View.GONE
        }

        viewBinding.tryAgainButton.setOnClickListener(ReloadOrDismissClickListener(this, 1))

        viewModel.errorMessage.observe(this) { errorMessageResId ->
            showToastResId(errorMessageResId)
        }

        viewModel.selectedPng.observe(this) { item ->
            item ?: return@observe
            val binding = DialogPngJoinBinding.inflate(layoutInflater)
            val dialog = ImageDialog(this)
            dialog.setTitle(item.name)
            dialog.showImageResource(R.drawable.leave_all_chats)
            dialog.addLayout(binding.root)
            binding.dismissButton.setOnClickListener(ReloadOrDismissClickListener(dialog, 0))
            binding.joinButton.setOnClickListener(JoinPngClickListener(this, item, dialog))
            binding.messageText.text = getString(R.string.join_public_n_chat)
            dialog.show()
        }

        // Runs in lifecycleScope, so the load is cancelled if the activity is destroyed before it
        // finishes.
        lifecycleScope.launch { viewModel.loadPNGList() }
    }

    companion object {
        /**
         * Opens [PngListActivity] and returns the ID of the joined chat, or null if none was joined.
         */
        class JoinPNG : ActivityResultContract<Unit, ChatID?>() {
            companion object {
                const val RESULT_EXTRA_NAME = "join_png"
            }

            override fun createIntent(context: Context, input: Unit): Intent {
                return Intent(context, PngListActivity::class.java)
            }

            /**
             * Any result other than RESULT_OK, such as leaving with back, yields null; a missing
             * intent or extra also yields null.
             */
            override fun parseResult(resultCode: Int, intent: Intent?): ChatID? {
                if (resultCode == Activity.RESULT_OK) {
                    return intent?.getSerializableExtra(RESULT_EXTRA_NAME) as ChatID?
                }
                return null
            }
        }
    }
}
