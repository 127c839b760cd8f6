/*
 * Hosts the channel-creation screen. It reads the community id from the launching intent and hands
 * it to the data-entry fragment through its arguments. It then adds that fragment under the tag
 * "EnterChannelData". Image-pick callbacks go to the activity-scoped view model, which uploads the
 * file.
 */
package se.elvivel.android.ui.community.createchannel

import android.os.Bundle
import java.io.File
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.elvivel.android.R
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.common.pickavatar.CommunityImageSelectionListener
import se.elvivel.android.ui.common.pickavatar.SourcePick
import se.elvivel.android.util.extensions.addFragmentIfAbsent

class CreateChannelActivity : BaseActivity(R.layout.activity_create_channel), CommunityImageSelectionListener {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    private val viewModel: CreateChannelViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! makes a missing "community_id" extra throw here, so every launcher must supply
        // it.
        val stringExtra = intent.getStringExtra("community_id")!!
        val fragment = EnterChannelDataFragment()
        fragment.arguments = Bundle().apply {
            putString("community_id", stringExtra)
        }

        addFragmentIfAbsent(supportFragmentManager, fragment, "EnterChannelData")
    }

    override fun onCommunityImageSelected(resultFile: File, sourcePick: SourcePick) {
        viewModel.onImageSelected(resultFile, sourcePick)
    }

}
