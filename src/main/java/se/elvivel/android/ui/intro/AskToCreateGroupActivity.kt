/*
 * Shows an intro screen that asks the user to create a group, and turns the view model's events
 * into navigation. Three views get click listeners tagged with an index. Observers registered in
 * onCreate either start a chat creation stack or restart MainActivity in a fresh task, optionally
 * flagged to open the community list. Each observer then finishes this activity.
 */
package se.elvivel.android.ui.intro

import android.content.Intent
import android.os.Bundle

import by.kirich1409.viewbindingdelegate.viewBinding

import org.koin.androidx.viewmodel.ext.android.viewModel

import se.mitarix.utils.livedata.EventObserver
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityAskCreateGroupBinding
import se.elvivel.android.ui.chatcreation.ChatCreationOptions
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.main.LauncherActivity
import se.elvivel.android.ui.main.MainActivity

class AskToCreateGroupActivity : BaseActivity(R.layout.activity_ask_create_group) {

    val viewModel by viewModel<AskToCreateGroupViewModel>()

    private val viewBinding: ActivityAskCreateGroupBinding by viewBinding(
        ActivityAskCreateGroupBinding::bind
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.chatCreationEvent.observe(this, EventObserver<ChatCreationOptions> {
            // The stack is built from the options carried by the event, and finish() removes this
            // screen so back does not land on it.
            LauncherActivity.createChatStack(this, it).startActivities()
            finish()
        })

        viewModel.openMainEvent.observe(this, EventObserver<Unit> {
            // NEW_TASK together with CLEAR_TASK drops every activity in the current task, so
            // MainActivity becomes the new root.
            val intent = Intent(this, MainActivity::class.java).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
            startActivity(intent)
            finish()
        })

        viewModel.openCommunityListEvent.observe(this, EventObserver<Unit> {
            // Uses the same cleared-task launch as openMainEvent, plus a boolean extra named
            // open_community_list set to true.
            val intent = Intent(this, MainActivity::class.java).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
                .putExtra("open_community_list", true)
            startActivity(intent)
            finish()
        })

        // Clicks only fire view model events and log them, and navigation happens only in the
        // observers registered above.
        viewBinding.neverBeAlone.setOnClickListener(AskToCreateGroupClickListener(this, 0))
        // The index passed as the second argument is 0, 1 or 2, one per view.
        viewBinding.explainWatchEvent.setOnClickListener(AskToCreateGroupClickListener(this, 1))
        viewBinding.close.setOnClickListener(AskToCreateGroupClickListener(this, 2))
    }

    companion object
}
