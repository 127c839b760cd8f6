/*
 * Shows the delivery status of one message for each recipient. start() puts only the message id
 * into the intent. onCreate sets up the toolbar and list, asks the view model to load that id, and
 * hands each emitted row list to the adapter's differ. The adapter must be assigned before
 * observing, because the observer can use it straight away.
 */
package se.elvivel.android.ui.chatview.dlrview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityDlrBinding
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.common.BaseActivity

class DlrActivity : BaseActivity(R.layout.activity_dlr) {

	/**
	 * Assigned in onCreate; reading it before then throws.
	 */
	lateinit var dlrViewAdapter: DlrViewAdapter
	private val viewBinding: ActivityDlrBinding by viewBinding(ActivityDlrBinding::bind)
	private val viewModel: DlrViewViewModel by viewModel()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setSupportActionBar(viewBinding.toolbar.toolbarView)
		supportActionBar?.apply {
			setHomeButtonEnabled(true)
			setDisplayHomeAsUpEnabled(true)
			setHomeAsUpIndicator(R.drawable.ic_arrow_back)
		}
		dlrViewAdapter = DlrViewAdapter(this)
		viewBinding.apply {
			recyclerView.apply {
				isNestedScrollingEnabled = true
				layoutManager = LinearLayoutManager(context)
				adapter = this@DlrActivity.dlrViewAdapter
			}
		}
		// With no extras, nothing is loaded and the list stays empty. If extras are present but
		// hold no id, getLong returns 0 and that id is loaded.
		intent.extras?.let { extra ->
			val messageId = extra.getLong(MESSAGE_ID_KEY)

			viewModel.loadMessage(messageId)
		}
		viewModel.messageLiveData.observe(this) {
			dlrViewAdapter.differ.submitList(it)
		}
	}

	/**
	 * Returns true for every item, so any item counts as handled, but only Home closes the screen.
	 */
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == android.R.id.home) {
			finish()
		}
		return true
	}

	companion object {
		private const val MESSAGE_ID_KEY = "message_id"

		fun start(activity: Activity, message: Message) {
			val intent = Intent(activity, DlrActivity::class.java)
			intent.putExtra(MESSAGE_ID_KEY, message.messageIds.id)
			activity.startActivity(intent)
		}
	}
}
