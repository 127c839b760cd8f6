/*
 * Screen showing one sticker store pack. onCreate sets up the closing toolbar and then starts the
 * view model from the launching intent. It uses either a full pack passed in serialized form or a
 * numeric store id. Five view model LiveData streams are then observed for the activity's
 * lifetime. startDownload hands the download to the view model, and StickerItemDetailImageListener
 * reaches into viewBinding to hide the progress bar.
 */
package se.elvivel.android.store

import android.os.Bundle
import android.view.MenuItem
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.elvivel.android.R
import se.elvivel.android.communication.model.StickerStore
import se.elvivel.android.databinding.ActivityStickerStoreDetailBinding
import se.elvivel.android.ui.common.BaseActivity

class StickerItemDetailActivity : BaseActivity(R.layout.activity_sticker_store_detail) {
    val viewModel: StickerItemDetailViewModel by viewModel()
    val viewBinding by viewBinding(ActivityStickerStoreDetailBinding::bind)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(viewBinding.toolbar.toolbarView)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeButtonEnabled(true)
            // The up button shows a close icon and finishes the screen instead of navigating up.
            setHomeAsUpIndicator(R.drawable.close_24px)
        }

        val extras = intent.extras
        // Without extras nothing is loaded and the screen stays open.
        if (extras != null) {
            val storeElement = extras.getSerializable("sticker_store_element")
            // A serialized pack takes priority; it is cast to StickerStorePack, so any other
            // serialized type under that key throws. A missing pack falls back to the id.
            if (storeElement != null) {
                viewModel.storeItem = storeElement as StickerStore.StickerStorePack
                viewModel.showMergedPlayStoreData()
            } else {
                val storeId = extras.getLong("sticker_store_id")
                // getLong returns 0 for a missing key, so an absent or non-positive id closes the
                // screen.
                if (storeId > 0) {
                    viewModel.setStoreStickerId(storeId)
                } else {
                    finish()
                }
            }
        }

        // Each stream gets its own StickerItemDetailObserver, told apart only by the integer from
        // 0 to 4. These registrations run even after finish() was called above.
        with(viewModel) {
            errorMessage.observe(this@StickerItemDetailActivity, StickerItemDetailObserver(this@StickerItemDetailActivity, 0))
            loading.observe(this@StickerItemDetailActivity, StickerItemDetailObserver(this@StickerItemDetailActivity, 1))
            stickerPack.observe(this@StickerItemDetailActivity, StickerItemDetailObserver(this@StickerItemDetailActivity, 2))
            playServicesUnavailable.observe(this@StickerItemDetailActivity, StickerItemDetailObserver(this@StickerItemDetailActivity, 3))
            message.observe(this@StickerItemDetailActivity, StickerItemDetailObserver(this@StickerItemDetailActivity, 4))
        }
    }

    /**
     * Passes this activity to downloadStickerPack, which the view model may need for platform
     * calls.
     */
    fun startDownload(){
        viewModel.downloadStickerPack(this@StickerItemDetailActivity)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
