/*
 * Runs the screen for submitting a contribution to a competition. newIntent packs the launch
 * extras, onCreate reads them back and passes them to the view model's onInit, then shows the file
 * chooser. After that, the view model's observables drive the screen: they swap in the share,
 * loading or chooser fragments, and they set error text as the toolbar title.
 */
package se.elvivel.android.ui.competition

import android.content.Intent
import android.os.Bundle
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.elvivel.android.R
import se.elvivel.android.databinding.SubmitContributionActivityBinding
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.util.extensions.addFragmentIfAbsent

class SubmitContributionActivity : BaseActivity(R.layout.submit_contribution_activity) {

    private val viewBinding by viewBinding(SubmitContributionActivityBinding::bind)

    private val viewModel: SubmitContributionViewModel by viewModel()

    companion object {
        // These extra keys are shared by newIntent and onCreate, so both must use the same
        // constants for the values to round-trip.
        const val COMMUNITY_ID = "community_id"
        const val COMPETITION_ID = "competition_id"
        const val STAGE = "stage"

        fun newIntent(
            stage: Int,
            context: BaseActivity,
            communityId: String?,
            competitionId: String
        ): Intent {
            return Intent(context, SubmitContributionActivity::class.java).apply {
                putExtra(COMMUNITY_ID, communityId)
                putExtra(COMPETITION_ID, competitionId)
                putExtra(STAGE, stage)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        with(viewModel) {
            // The community id is put as a nullable String, so it is read back with
            // getSerializable and cast to String?, letting a null id reach onInit.
            val nullableCommunityId = intent.extras!!.getSerializable(COMMUNITY_ID) as String?
            val competitionId = intent.extras!!.getSerializable(COMPETITION_ID) as String
            // getInt yields 0 if the stage extra is absent.
            val stage = intent.extras!!.getInt(STAGE)
            onInit(nullableCommunityId, competitionId, stage)
        }

        fun showFileBrowser() = addFragmentIfAbsent(
            supportFragmentManager,
            fragment = ChooseFileFragment(),
            tag = "choose_file"
        )

        fun showDialog() = addFragmentIfAbsent(
            supportFragmentManager,
            fragment = ShareContributionFragment(),
            tag = "share"
        )

        // The chooser is added only after onInit, so the view model is initialised before the
        // first fragment appears.
        showFileBrowser()

        with(viewModel) {
            // The activity is the lifecycle owner, so these updates arrive only while it is
            // active.
            showUploadDialog.observe(this@SubmitContributionActivity, EventObserver {
                showDialog()
            })
            // message is a string resource id, resolved with getString before it becomes the
            // toolbar title.
            errorMessage.observe(this@SubmitContributionActivity) { message ->
                viewBinding.toolbar.setTitle(getString(message))
            }
            showNoFileError.observe(
                this@SubmitContributionActivity,
                EventObserver {
                    addFragmentIfAbsent(
                        supportFragmentManager,
                        fragment = LoadingContributionFragment(),
                        tag = "loading"
                    )
                })
            showFileTooLarge.observe(
                this@SubmitContributionActivity,
                EventObserver {
                    addFragmentIfAbsent(
                        supportFragmentManager,
                        fragment = ChooseFileFragment(),
                        tag = "choose_file"
                    )
                })
        }
    }
}
