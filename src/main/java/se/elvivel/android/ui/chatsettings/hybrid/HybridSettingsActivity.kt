/*
 * Shows the hybrid messaging settings of one chat, whose id arrives as the chat_id extra set by
 * the companion intent builder. onCreate hands that id to HybridSettingsViewModel, then subscribes
 * to its events to drive the UI: the selected message mode, a blocking loading dialog while
 * saving, warning alerts, a contact box and a save-to-contacts dialog. Taps on rows and the
 * contact button go to HybridSettingsClickListener objects, each built with this activity and its
 * own index. onResume re-syncs the chat with local contacts, but only once the view model reports
 * it loaded.
 */
package se.elvivel.android.ui.chatsettings.hybrid

import android.content.Context
import android.content.Intent
import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityGroupSettingsHybridBinding
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.chatview.FallbackSavePhoneDialog
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.util.extensions.insertContact

class HybridSettingsActivity : BaseActivity(R.layout.activity_group_settings_hybrid) {

	val viewModel: HybridSettingsViewModel by viewModel()
	private val viewBinding: ActivityGroupSettingsHybridBinding by viewBinding(ActivityGroupSettingsHybridBinding::bind)
	/**
	 * Built on first show and not cancelable, so the user cannot dismiss it during a save; only a
	 * false savingEvent closes it.
	 */
	private val loadingDialog: ProgressDialog by lazy {
		ProgressDialog(this).apply {
			setMessage(getString(R.string.loading))
			setCancelable(false)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// A missing extra falls back to 0, which is still wrapped and passed to the view model as
		// a ChatID.
		val id = intent.getLongExtra("chat_id", 0)
		val chatID = ChatID(id)
		viewModel.observe(chatID)
		setSupportActionBar(viewBinding.toolbar.toolbarView)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp)
		viewBinding.toolbar.setNavigationOnClickListener { finish() }
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp)
		// Closes the screen when the view model reports there is no chat for this id.
		viewModel.noChatEvent.observe(this) { finish() }
		viewModel.optionEvent.observe(this, EventObserver { event ->
			val mode = event.messageMode
			viewBinding.st2Hybrid.visibility = if (event.show) View.VISIBLE else View.GONE
			// Each radio is set from the mode, so a SMART event checks smartRadio and clears
			// onlyIpRadio and onlySmsRadio.
			viewBinding.onlyIpRadio.isChecked = mode == MessageMode.ONLY_IP
			viewBinding.onlySmsRadio.isChecked = mode == MessageMode.ONLY_SMS
			viewBinding.smartRadio.isChecked = mode == MessageMode.SMART
		})
		viewModel.savingEvent.observe(this, EventObserver { saving ->
			if (saving) loadingDialog.show() else loadingDialog.cancel()
		})
		viewModel.warningEvent.observe(this, EventObserver { event ->
			val builder = AlertDialog.Builder(this)
			builder.setTitle(event.title)
			builder.setMessage(event.text)
			builder.show()
		})
		viewModel.contactBoxEvent.observe(this, EventObserver { event ->
			viewBinding.contactBox.visibility = if (event.show) View.VISIBLE else View.GONE
			viewBinding.groupImage.loadAvatarByChatType(this, 0, event.avatar)
			viewBinding.groupName.text = event.groupName
			// The phone number fills the placeholder in the contact_this_number string.
			viewBinding.contactText.text = getString(R.string.contact_this_number, event.phoneNumber)
		})
		viewBinding.row0.setOnClickListener(HybridSettingsClickListener(this, 1))
		viewModel.saveInContactsEvent.observe(this, EventObserver { event ->
			FallbackSavePhoneDialog(this).showSavePhoneDialog({
				insertContact(event.phoneNumber, event.name)
			}, event.phoneNumber, event.name)
		})
		viewBinding.contactButton.setOnClickListener(HybridSettingsClickListener(this, 0))
		viewBinding.row2.setOnClickListener(HybridSettingsClickListener(this, 2))
		viewBinding.row3.setOnClickListener(HybridSettingsClickListener(this, 3))
	}

	override fun onResume() {
		super.onResume()
		// The guard is needed because onResume also runs right after onCreate, possibly before the
		// chat has loaded.
		if (viewModel.chatLoaded) {
			val chat = viewModel.chat
			viewModel.phonebookChatsSyncHelper.syncSingleChatWithLocalContacts(chat)
		}
	}

	companion object {
		/**
		 * Uses the same chat_id key that onCreate reads.
		 */
		fun intent(context: Context, chatId: Long): Intent =
			Intent(context, HybridSettingsActivity::class.java).putExtra("chat_id", chatId)
	}
}
