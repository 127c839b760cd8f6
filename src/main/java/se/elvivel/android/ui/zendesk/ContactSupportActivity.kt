/*
 * Collects a support message, an optional attachment and, when no logged-in email is available, a
 * contact email, then leaves the sending to ContactSupportViewModel. onCreate fills the view model
 * from the launch extra, saved drafts in prefs and the current user, then observes the view
 * model's LiveData to update the screen. The text fields write back into the view model's subject
 * and description, and onDestroy saves those two values as drafts. onActivityResult records a
 * picked attachment, and the send menu item checks the input, sets the Zendesk identity and calls
 * sendSupportMessage.
 */
package se.elvivel.android.ui.zendesk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.Menu
import android.view.MenuItem
import androidx.core.widget.doAfterTextChanged
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zendesk.sdk.model.access.AnonymousIdentity
import com.zendesk.sdk.model.access.Identity
import com.zendesk.sdk.network.impl.ZendeskConfig
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.hideKeyboard
import se.mitarix.utils.setVisibleOrGone
import se.mitarix.utils.showToast
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.postEmptyEvent
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityContactSupportBinding
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.community.channelpage.ClickActionRouter
import se.elvivel.android.util.extensions.getDisplayName
import se.elvivel.librarycurrentuser.UserEmail

class ContactSupportActivity : BaseActivity(R.layout.activity_contact_support) {

    private val viewModel: ContactSupportViewModel by viewModel()

    private val viewBinding: ActivityContactSupportBinding by viewBinding(ActivityContactSupportBinding::bind)

    companion object {
        // Launches with request code 98 and passes the source string under
        // "extra_feedback_source".
        fun start(activity: Activity, source: String?) {
            activity.startActivityForResult(
                Intent(activity, ContactSupportActivity::class.java).apply {
                    putExtra("extra_feedback_source", source)
                },
                98
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        with(viewBinding.toolbar) {
            setSupportActionBar(toolbarView)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
                setHomeAsUpIndicator(R.drawable.ic_arrow_back)
            }
        }
        // Assigns only when the extra is present, so otherwise viewModel.email keeps its previous
        // value.
        if (intent.extras?.getString("extra_feedback_source") != null) {
            viewModel.email = intent.extras?.getString("extra_feedback_source")!!
        }
        viewModel.zenDeskProvider.initialize()

        // This draft was written by onDestroy; the "" default and the isNotBlank check mean that a
        // missing or blank draft changes nothing.
        val defaultDescription = viewModel.prefs.getString("PREF_ZENDESK_DRAFT_MSG_DESC", "")

        if (defaultDescription.isNotBlank()) {
            // Sets both description and draftDescription; the draftDescription observer puts the
            // text into descriptionView, and the change listener then writes it back into
            // description.
            viewModel.description = defaultDescription
            viewModel.draftDescription.value = defaultDescription
        }

        val userEmail = viewModel.currentUser.getUserEmail()
        val isLoggedIn = viewModel.currentUser.isLogin()

        // A logged-in user with a non-empty email gets the account email as subject and a hidden
        // email field, so the saved email draft is used only in the else branch.
        if (isLoggedIn && userEmail != UserEmail.EMPTY) {
            viewModel.subject = userEmail.email
            viewModel.emailFieldVisible.value = false
        } else {
            viewModel.emailFieldVisible.value = true
            val defaultEmail = viewModel.prefs.getString("PREF_ZENDESK_DRAFT_MSG_EMAIL", "")
            if (defaultEmail.isNotBlank()) {
                viewModel.subject = defaultEmail
                viewModel.draftEmail.value = defaultEmail
            }
        }

        // Every edit overwrites subject, which is the value the send check and the draft save both
        // read.
        viewBinding.emailView.doAfterTextChanged {
            viewModel.subject = it.toString()
        }
        viewBinding.descriptionView.doAfterTextChanged {
            viewModel.description = it.toString()
        }

        viewBinding.button.setOnClickListener(
            ClickActionRouter(this, 16)
        )

        viewModel.draftDescription.observe(this) {
            viewBinding.descriptionView.setText(it)
        }
        viewModel.draftEmail.observe(this) {
            viewBinding.emailView.setText(it)
        }
        viewModel.emailFieldVisible.observe(this) {
            viewBinding.emailView.setVisibleOrGone(it)
        }
        viewModel.loading.observe(this) {
            viewBinding.loading.setVisibleOrGone(it)
        }
        viewModel.emailError.observe(this, EventObserver {
            showToast(getString(R.string.contactsupport_noemail))
            viewBinding.emailView.requestFocus()
        })
        viewModel.descriptionError.observe(this, EventObserver {
            showToast(getString(R.string.contactsupport_nomessage))
            viewBinding.descriptionView.requestFocus()
        })
        viewModel.errorMessage.observe(this, EventObserver {
            showToast(it)
        })
        // Any emission of sentEvent closes the screen.
        viewModel.sentEvent.observe(this) {
            finish()
        }
        // Once an attachment is picked, its display name replaces the button text.
        viewModel.attachmentName.observe(this) {
            viewBinding.button.text = it
        }
    }

    override fun onDestroy() {
        with(viewModel) {
            val description = description
            // Runs on every destroy, including after a successful send or a configuration change,
            // and the next onCreate restores these values.
            prefs.putString("PREF_ZENDESK_DRAFT_MSG_DESC", description)
            prefs.putString("PREF_ZENDESK_DRAFT_MSG_EMAIL", subject)
        }

        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            // Only request code 54 with RESULT_OK is handled; the returned Uri is stored and its
            // getDisplayName result goes to attachmentName.
            54 -> {
                if (resultCode == Activity.RESULT_OK) {
                    viewModel.attachmentUri = intent?.data!!
                    viewModel.attachmentName.value = intent.data!!.getDisplayName(contentResolver)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.single_send, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Hides the keyboard for every menu item, including home.
        hideKeyboard()
        when (item.itemId) {
            R.id.action_send -> {
                with(viewModel) {
                    // Repeated taps return early while a send is in progress.
                    if (isSending) return true

                    // The description is checked first, so when both fields are blank only the
                    // message error appears.
                    if (description.isBlank()) {
                        descriptionError.postEmptyEvent()
                        return true
                    }

                    if (subject.isBlank() || !Patterns.EMAIL_ADDRESS.matcher(subject).matches()) {
                        emailError.postEmptyEvent()
                        return true
                    }

                    isSending = true
                    loading.value = true
                    // A logged-in user's userId becomes the external identifier; otherwise the
                    // identity carries none. The identity is set and the provider re-initialized
                    // before the send so the request uses it.
                    val identity: Identity = if (currentUser.isLogin()) {
                        AnonymousIdentity.Builder().withExternalIdentifier(currentUser.userId.toString()).build()
                    } else {
                        AnonymousIdentity.Builder().build()
                    }
                    ZendeskConfig.INSTANCE.setIdentity(identity)
                    zenDeskProvider.initialize()
                    sendSupportMessage()
                }
                return true
            }
            // Home finishes the activity and then falls through to the super call.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
