package se.elvivel.android.ui.intro

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.elvivel.android.R
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.main.LauncherActivity
import se.elvivel.android.ui.qr.base.QRViewModel.UserDataScreenSettings
import se.mitarix.utils.livedata.EventObserver

/**
 * Hosts the profile form, then the interest/occupation step on top of it; leaves once the view
 * model asks for the ask-to-create-group step, success or a chat id.
 */
class UserDataFormActivity : BaseActivity(R.layout.activity_user_data_form) {
    private val viewModel by viewModel<UserDataFormViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each observer acts on any emission, whatever its value; the number only picks which
        // screen opens next.
        viewModel.askToCreateGroupLiveData.observe(this, UserDataFormObserver(this, 0))
        viewModel.successLiveData.observe(this, UserDataFormObserver(this, 1))
        viewModel.chatIdLiveData.observe(this) { chatId ->
            LauncherActivity.openChatStack(this, chatId).startActivities()
            finish()
        }
        // The fragment manager restores this step itself on recreation: the event is taken once, so
        // its replay to the new observer stacks no second copy.
        viewModel.openInterestOccupationEvent.observe(this, EventObserver {
            val transaction = supportFragmentManager.beginTransaction()
            // add, not replace: the form fragment stays underneath, so Back pops to it.
            transaction.addToBackStack("occupation_fragment")
            transaction.add(R.id.content, InterestOccupationFragment())
            transaction.commit()
        })
        // On recreation the fragment manager restores the form itself; adding it again would stack
        // a duplicate.
        if (savedInstanceState == null) {
            // A missing or wrongly typed extra falls back to default settings, so the form always
            // gets settings.
            val settings = intent.getSerializableExtra("group_settings") as? UserDataScreenSettings
                ?: UserDataScreenSettings()

            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.content,
                    UserDataFormFragment().apply { arguments = bundleOf("send_join_group_request" to settings) },
                    null
                )
                .commit()
        }
    }

    companion object {
        fun start(context: Context, settings: UserDataScreenSettings? = null, clearTask: Boolean = false) {
            Intent(context, UserDataFormActivity::class.java).apply {
                putExtra("group_settings", settings)
                if (clearTask) {
                    // Clearing the task leaves the form as the only screen, so Back from it exits
                    // instead of revealing earlier screens.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
            }.also {
                context.startActivity(it)
            }
        }
    }
}
