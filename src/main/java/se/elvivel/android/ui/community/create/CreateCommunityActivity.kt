/*
 * Hosts the community creation flow, which opens with EnterCommunityDataFragment. A community
 * image selected within the flow is passed to the activity-scoped CreateCommunityViewModel.
 * Callers start the activity through the OpenCommunityCreation contract and get back an optional
 * page id.
 */
package se.elvivel.android.ui.community.create

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.result.contract.ActivityResultContract

import java.io.File

import org.koin.androidx.viewmodel.ext.android.viewModel

import se.elvivel.android.R
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.common.pickavatar.CommunityImageSelectionListener
import se.elvivel.android.ui.common.pickavatar.SourcePick
import se.elvivel.android.util.extensions.addFragmentIfAbsent

class CreateCommunityActivity : BaseActivity(R.layout.activity_create_community),
    CommunityImageSelectionListener {

    private val viewModel by viewModel<CreateCommunityViewModel>()

    companion object {

        private const val OPEN_COMMUNITY_PAGE_ID = "open_community_page_id"

        // The contract needs no input. It returns the page id extra only when the result is
        // RESULT_OK; a cancelled result or a missing extra gives null.
        class OpenCommunityCreation : ActivityResultContract<Unit, String?>() {
            override fun createIntent(context: Context, input: Unit) = Intent(context, CreateCommunityActivity::class.java)

            override fun parseResult(resultCode: Int, intent: Intent?): String? {
                if (resultCode == Activity.RESULT_OK) {
                    return intent?.getStringExtra(OPEN_COMMUNITY_PAGE_ID)
                }
                return null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragment = EnterCommunityDataFragment()
        // A new fragment instance is built on every onCreate, including after recreation. Whether
        // it is added is left to addFragmentIfAbsent, which is called with the tag.
        supportFragmentManager.addFragmentIfAbsent(fragment, "EnterCommunityData")
    }

    override fun onCommunityImageSelected(resultFile: File, sourcePick: SourcePick) {
        viewModel.onImageSelected(resultFile, sourcePick)
    }
}
