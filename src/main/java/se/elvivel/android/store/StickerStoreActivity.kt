/*
 * Home screen of the sticker store: a vertical list of packs with a clickable header, plus a
 * toolbar menu that leads to the restore settings screen. StickerStoreViewModel supplies packs,
 * loading state, a load error and a restore error as four LiveData streams. Each stream is
 * observed through StickerStoreObserver with its own integer from 0 to 3. Loading starts from
 * onResume and again whenever a view in the offline group is tapped. Taps on a pack's button or on
 * the header open a detail screen through the listener interfaces this activity implements.
 */
package se.elvivel.android.store

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.elvivel.android.R
import se.elvivel.android.communication.model.StickerStore
import se.elvivel.android.databinding.ActivityStickerStoreHomeBinding
import se.elvivel.android.ui.common.BaseActivity

class StickerStoreActivity : BaseActivity(R.layout.activity_sticker_store_home),
    StickerStoreListAdapter.OnGetItButtonClickListener,
    StickerStoreHomeHeader.StickerStoreHomeHeaderClickListener {

    private val viewModel: StickerStoreViewModel by viewModel()

    val viewBinding by viewBinding(ActivityStickerStoreHomeBinding::bind)

    lateinit var stickerStoreHomeListAdapter: StickerStoreListAdapter

    /**
     * This is read only when the options menu is built. After changing it, call
     * invalidateOptionsMenu() so the settings item appears or disappears. The settings item (restore
     * purchases) is offered from the start; a failed restore keeps it on.
     */
    var showEditMenu: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewBinding.apply {
            setSupportActionBar(toolbar.toolbarView)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
                setDisplayShowTitleEnabled(true)
                setHomeAsUpIndicator(R.drawable.close_24px)
            }

            // The header gets this activity as its listener before the adapter is built, since its
            // lateinit listener would throw if it were read while unset.
            stickerStoreHomeListAdapter = StickerStoreListAdapter(
                this@StickerStoreActivity,
                StickerStoreHomeHeader().apply { listener = this@StickerStoreActivity }
            ).apply { onGetItButtonClickListener = this@StickerStoreActivity }

            recyclerView.apply {
                // The layout uses the RecyclerView's own context, and reverseLayout is false, so
                // the first pack stays at the top.
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                adapter = stickerStoreHomeListAdapter
            }

            // A Group is not clickable itself, so each referenced view gets the listener
            offlineGroup.referencedIds.forEach { id ->
                offlineGroup.rootView.findViewById<View>(id)
                    .setOnClickListener { viewModel.onStoreScreenResume() }
            }
        }

        viewModel.apply {
            packsLiveData.observe(
                this@StickerStoreActivity,
                StickerStoreObserver(this@StickerStoreActivity, 0)
            )
            loadingLiveData.observe(
                this@StickerStoreActivity,
                StickerStoreObserver(this@StickerStoreActivity, 1)
            )
            errorLiveData.observe(
                this@StickerStoreActivity,
                StickerStoreObserver(this@StickerStoreActivity, 2)
            )
            restoreErrorLiveData.observe(
                this@StickerStoreActivity,
                StickerStoreObserver(this@StickerStoreActivity, 3)
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (showEditMenu) {
            menuInflater.inflate(R.menu.menu_sticker_store, menu)
        }

        // Returns super's result; when showEditMenu is false, nothing is inflated and the toolbar
        // shows no settings entry.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_settings -> {
                startActivity(Intent(this, StickerSettingsActivity::class.java))
            }
            android.R.id.home -> {
                finish()
            }
        }

        // Every item is reported as handled, including unknown ids, so no selection ever reaches
        // the superclass handler.
        return true
    }

    override fun onGetItClick(pack: StickerStore.StickerStorePack) {
        val intent = Intent(this, StickerItemDetailActivity::class.java)
        // The receiving activity must read the pack under this same key.
        intent.putExtra("sticker_store_element", pack)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()

        // This runs on first start and on each return to the screen, so the list reloads after the
        // settings or detail screen closes.
        viewModel.onStoreScreenResume()
    }

    override fun onHeaderClick(suiteId: Long) {
        StickerStoreUtil.openStickerItemDetail(this, suiteId)
    }
}
