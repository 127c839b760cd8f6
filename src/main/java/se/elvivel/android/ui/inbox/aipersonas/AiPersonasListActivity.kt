/*
 * Shows AI personas in a scrolling list and routes the user either into an existing chat or to a
 * dialog for starting one. onCreate sets up the toolbar and list, subscribes to the view model's
 * LiveData streams, and only then calls viewModel.init() to load the data. Row clicks come back to
 * this activity through OnAiPersonasListListener and go to the view model. The activity then
 * reacts to whichever event the view model sends: a chat id opens ChatViewActivity, and a persona
 * with no chat opens AiPersonaDialog.
 */
package se.elvivel.android.ui.inbox.aipersonas

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.showToast
import se.mitarix.utils.livedata.EventObserver
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityPersonasListBinding
import se.elvivel.android.db.entity.AiPersonaEntity
import se.elvivel.android.ui.chatview.AiPersonaDialog
import se.elvivel.android.ui.chatview.ChatViewActivity
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.community.channelpage.ClickActionRouter

class AiPersonasListActivity : BaseActivity(R.layout.activity_personas_list), OnAiPersonasListListener {

    private val viewModel: AiPersonasListViewModel by viewModel()
    private val viewBinding by viewBinding(ActivityPersonasListBinding::bind)
    /**
     * lateinit because the adapter needs this activity as its listener and is only built in
     * onCreate, before any observer can use it.
     */
    private lateinit var personasListAdapter: CommunitiesListAdapter

    // Braces end the declaration: on the next line, override would be read as the companion's name.
    companion object {}

    /**
     * The click is only forwarded here; the choice between opening a chat and showing the dialog
     * comes back through chatIdEvent or personaWithoutChatEvent.
     */
    override fun onPersonaClicked(persona: AiPersonaEntity) {
        viewModel.onAiPersonaClicked(persona)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(viewBinding.toolbar.toolbarView)

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(true)
            setHomeButtonEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back)
        }

        viewBinding.toolbar.toolbarView.setNavigationOnClickListener(
            ClickActionRouter(
                this,
                8
            )
        );

        personasListAdapter = CommunitiesListAdapter(this)
        viewBinding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = personasListAdapter
        }

        // Each new list goes to the adapter's differ rather than being assigned directly.
        viewModel.aiPersonas.observe(this) { newItems ->
            personasListAdapter.differ.submitList(newItems)
        }

        viewModel.loading.observe(this) { isLoading ->
            viewBinding.loading.visibility = if (isLoading) View.VISIBLE else View.GONE
        }

        // The event carries a string resource id, so it is resolved with getString before the
        // toast is shown.
        viewModel.errorEvent.observe(this, EventObserver {
            showToast(getString(it))
        })

        viewModel.chatIdEvent.observe(this, EventObserver {
            ChatViewActivity.startWithOptions(
                activity = this,
                chatId = it
            )
        })

        // Confirming the dialog asks the view model to start a chat with the persona.
        viewModel.personaWithoutChatEvent.observe(this, EventObserver {
            AiPersonaDialog(
                context = this,
                persona = it
            ) { viewModel.startChatWithAiPersona(it) }
                .showDialog()
        })

        // load data
        viewModel.init()
    }
}
