/*
 * Screen for entering contribution data: one text field, checked for a minimum of five characters,
 * and one button. The field's validity flow is handed to the view model, and its fieldsValid
 * result comes back to enable or disable the button.
 */
package se.elvivel.android.ui.competition

import android.os.Bundle
import android.view.View
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.mitarix.utils.livedata.NotNullObserver
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentEnterSubmissionDataBinding
import se.elvivel.android.ui.common.BaseFragment
import se.elvivel.android.ui.community.channelpage.ClickActionRouter
import se.elvivel.android.util.extensions.validationFlow

class EnterContributionDataFragment : BaseFragment(R.layout.fragment_enter_submission_data) {

    /**
     * Koin's sharedViewModel scopes this to the host activity, so other fragments of that activity
     * see the same state.
     */
    val viewModel: SubmitContributionViewModel by sharedViewModel()
    val viewBinding by viewBinding(FragmentEnterSubmissionDataBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.button.setOnClickListener(ClickActionRouter(this, 3))
        // Length of exactly 5 passes, so "abcd" is rejected with the min-length message and
        // "abcde" is accepted; the same 5 fills the error text.
        val validityFlow = viewBinding.textInputLayout.validationFlow(
            getString(R.string.min_length_error, 5.toString())
        ) { it.length >= 5 }
        // Must run before observing fieldsValid, since the view model derives that value from this
        // flow.
        viewModel.listenEnterCompetitionDataFields(validityFlow)
        // The button is only enabled while the entered text is valid
        viewModel.fieldsValid.observe(
            viewLifecycleOwner,
            NotNullObserver<Boolean> { viewBinding.button.isEnabled = it }
        )
    }
}
