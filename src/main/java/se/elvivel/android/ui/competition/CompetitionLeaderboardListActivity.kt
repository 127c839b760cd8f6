/*
 * Shows the channel list for one competition stage, with a toolbar title and subtitle, an optional
 * upload button and a search box in the menu. onCreate reads the competition id and stage from the
 * intent, hands them to the view model, then observes its LiveData for the toolbar text, the
 * channel list, the upload button state and two one-shot events that open the contribution form or
 * a chat. Typed search text goes into the view model's searchQueryFlow, and list clicks post the
 * chosen channel into openChat. LiveData delivers only once the activity is started, so the
 * toolbar views set at the end of onCreate exist before any toolbar text arrives.
 */
package se.elvivel.android.ui.competition

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.emptyObserver
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityCompetitionLeaderboardBinding
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.ChatViewActivity
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.community.page.CompetitionAdapter
import se.elvivel.android.ui.community.page.CompetitionInteractionListener
import se.elvivel.android.ui.community.page.CompetitionItem
import se.elvivel.android.ui.competition.CompetitionLeaderboardListViewModel.UploadButton
import se.elvivel.android.ui.competition.CompetitionLeaderboardListViewModel.UploadButton.Invisible
import se.elvivel.android.ui.competition.CompetitionLeaderboardListViewModel.UploadButton.Visible

class CompetitionLeaderboardListActivity : BaseActivity(R.layout.activity_competition_leaderboard),
    CompetitionInteractionListener {
    /**
     * Obtained through Koin, so the same instance outlives configuration changes and keeps its
     * LiveData values.
     */
    val viewModel: CompetitionLeaderboardListViewModel by viewModel()
    private val viewBinding: ActivityCompetitionLeaderboardBinding by viewBinding(
        ActivityCompetitionLeaderboardBinding::bind
    )
    private lateinit var channelsAdapter: CompetitionAdapter
    /**
     * Null until the custom action bar is inflated in onCreate; the safe calls in the toolbar
     * observer rely on this.
     */
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no extras, init is never called and the view model keeps whatever state it starts
        // with.
        intent?.extras?.let { args ->
            val competitionId: String = args.getString("competition_id")!!
            val stage: Int = args.getInt("competition_stage")
            viewModel.init(competitionId, stage)
                .emptyObserver(this)
        }
        channelsAdapter =
            CompetitionAdapter(this, this).apply {
                // Holds back scroll position restoration until the adapter has items, so a
                // restored list is not reset to the top by the first empty state.
                stateRestorationPolicy =
                    RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
            }
        viewBinding.recyclerView.run {
            layoutManager = LinearLayoutManager(
                this@CompetitionLeaderboardListActivity, LinearLayoutManager.VERTICAL, false
            )
            adapter = channelsAdapter
        }
        viewModel.run {
            toolbarDetails.observe(this@CompetitionLeaderboardListActivity) { (title, subtitle) ->
                titleView?.text = title
                subtitleView?.text = subtitle
            }
        }
        viewBinding.run {
            uploadButton.setOnClickListener {
                viewModel.onUploadClicked()
            }
        }

        viewModel.run {
            // Opens the contribution form for the emitted id
            var skipRetainedUpload = openContributionForm.value != null
            openContributionForm.observe(this@CompetitionLeaderboardListActivity) {
                if (skipRetainedUpload) {
                    skipRetainedUpload = false
                    return@observe
                }
                startActivity(
                    SubmitContributionActivity.newIntent(
                        viewModel.stage,
                        this@CompetitionLeaderboardListActivity,
                        null,
                        competitionId = it
                    )
                )
            }
            // Same replay guard as above, applied to the last chat that was opened.
            var skipRetainedChannel = openChat.value != null
            openChat.observe(this@CompetitionLeaderboardListActivity) { channel ->
                if (skipRetainedChannel) {
                    skipRetainedChannel = false
                    return@observe
                }
                ChatViewActivity.start(
                    this@CompetitionLeaderboardListActivity,
                    ChatID(channel.oldId),
                    Message.ChannelData(channel.channelId, null)
                )
            }
            // submitList lets the adapter's differ compute the changes between the old and new
            // lists and animate only those rows.
            getCompetitionChannels().observe(this@CompetitionLeaderboardListActivity) { list ->
                channelsAdapter.differ.submitList(list)
            }

            uploadButton.observe(this@CompetitionLeaderboardListActivity) { button: UploadButton ->
                when (button) {
                    Invisible -> {
                        // GONE also frees the space the upload area used, unlike INVISIBLE.
                        viewBinding.plzUpload.visibility = View.GONE
                    }
                    is Visible -> {
                        viewBinding.plzUpload.visibility = View.VISIBLE
                        // The button label comes from the Visible state, so each emission can
                        // change the text.
                        viewBinding.uploadButton.text = button.description
                    }
                }
            }
        }
        setSupportActionBar(viewBinding.toolbar.toolbarView)
        supportActionBar?.run {
            // The custom layout replaces the default title. Its icon is set to a close drawable,
            // while the up arrow set below is what handles navigation.
            setCustomView(R.layout.actionbar_clean)
            val cleanLogo = customView
                .findViewById<ImageView>(R.id.clean_icon)
            cleanLogo
                .setImageDrawable(
                ResourcesCompat.getDrawable(resources, R.drawable.ic_close_black_24dp, null)
            )
            titleView = customView.findViewById(R.id.clean_title)
            subtitleView =
                customView.findViewById(R.id.clean_subtitle)
                    subtitleView?.run {
                        visibility = View.VISIBLE
                    }
            setDisplayShowCustomEnabled(true)
            setDisplayShowTitleEnabled(false)
            setHomeButtonEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_toolbar)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_competition_stage, menu)
        menu.findItem(R.id.menu_search)?.let { menuItem ->
            (menuItem.actionView as SearchView?)?.let { searchView ->
                searchView.queryHint = getString(R.string.search_hint)
                searchView.layoutParams =
                    ActionBar.LayoutParams(
                        ActionBar.LayoutParams.MATCH_PARENT,
                        ActionBar.LayoutParams.MATCH_PARENT
                    )
                // Without this cap removed, the expanded search field would stop short of the
                // toolbar's full width.
                searchView.maxWidth = Integer.MAX_VALUE

                searchView.findViewById<EditText>(R.id.search_src_text)?.run {
                    setTextColor(
                        ContextCompat.getColor(context, R.color.white)
                    )
                    // Keeps the search action and stops the landscape keyboard from taking over
                    // the screen with its full-screen editor.
                    imeOptions = imeOptions or EditorInfo.IME_FLAG_NO_FULLSCREEN
                }
                searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextChange(query: String): Boolean {
                        // Runs on every keystroke, so the view model sees each partial query,
                        // including the empty string when the box is cleared.
                        viewModel.searchQueryFlow.value =
                            query
                        return true
                    }

                    override fun onQueryTextSubmit(query: String): Boolean {
                        // Collapsing the field and moving focus to the root hides the search UI.
                        // Returning false leaves the SearchView's default submit handling in
                        // place.
                        menuItem.collapseActionView()
                        viewBinding.root.requestFocus()
                        return false
                    }
                })
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        // Returns true for every item, so selections other than home are marked handled even
        // though nothing acts on them.
        return true
    }

    override fun onCompetitionClick(competitionItem: CompetitionItem) {
        // The clicked channel is posted into openChat, and its observer in onCreate opens the
        // chat screen.
        viewModel.openChat.postValue(competitionItem.channelEntity)
    }

    companion object
}
