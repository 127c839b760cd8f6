/*
 * Screen for restoring sticker purchases: a toolbar with a close icon and a restore button that
 * forwards taps to StickerSettingsViewModel. The view model's three LiveData streams are each
 * observed with a StickerSettingsObserver built from this activity and a distinct integer. Those
 * streams are the restoring flag, the completion signal and the error text, observed with 0, 1 and
 * 2, so one observer class serves all three.
 */
package se.elvivel.android.store

import android.app.ProgressDialog
import android.os.Bundle
import android.view.MenuItem
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityStickerStoreSettingsBinding
import se.elvivel.android.ui.common.BaseActivity

class StickerSettingsActivity : BaseActivity(R.layout.activity_sticker_store_settings) {

    var progressDialog: ProgressDialog? = null

    private val viewModel: StickerSettingsViewModel by viewModel()

    private val viewBinding by viewBinding(ActivityStickerStoreSettingsBinding::bind)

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

            // The view model runs the restore in its own coroutine scope, so a tap here does not
            // block the UI thread and the work outlives a configuration change.
            restorePurchasesButton.setOnClickListener { viewModel.onRestoreClick() }
        }

        viewModel.apply {
            isRestoring.observe(
                this@StickerSettingsActivity,
                StickerSettingsObserver(this@StickerSettingsActivity, 0)
            )
            restoreDone.observe(
                this@StickerSettingsActivity,
                StickerSettingsObserver(this@StickerSettingsActivity, 1)
            )
            errorMessage.observe(
                this@StickerSettingsActivity,
                StickerSettingsObserver(this@StickerSettingsActivity, 2)
            )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The home button shows the close drawable set above, so tapping it finishes this
            // screen instead of navigating up a hierarchy.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object

}
