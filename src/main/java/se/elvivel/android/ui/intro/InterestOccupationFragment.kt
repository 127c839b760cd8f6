/*
 * Runs an intro form screen where the user picks interests and an occupation from drop-downs,
 * types a birth date and chooses an avatar, all backed by a UserDataFormViewModel shared with the
 * host activity. onViewCreated wires LiveData observers that rebuild drop-down adapters, show or
 * hide the occupation-variant menu, and show or cancel a blocking progress dialog. Input listeners
 * write back into the same view model, and avatar choices arrive through onAvatarSelected.
 */
package se.elvivel.android.ui.intro

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.appcompat.app.AppCompatActivity
import by.kirich1409.viewbindingdelegate.viewBinding
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentInterestOccupationBinding
import se.elvivel.android.domain.Image
import se.elvivel.android.ui.common.BaseFragment
import se.elvivel.android.ui.common.pickavatar.AvatarSelectionListener
import se.elvivel.android.util.extensions.formatAsDDMMYYYY

class InterestOccupationFragment : BaseFragment(R.layout.fragment_interest_occupation), AvatarSelectionListener {

    val viewModel by sharedViewModel<UserDataFormViewModel>()
    val viewBinding by viewBinding(FragmentInterestOccupationBinding::bind)
    /**
     * Created lazily on first use, so no dialog exists until loading starts. It cannot be
     * cancelled by the user, so it closes only when loadingLiveData emits false.
     */
    private val loadingDialog: ProgressDialog by lazy {
        ProgressDialog((context)).apply {
            setMessage(getString(R.string.action_updating_profile))
            setCancelable(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).setSupportActionBar(viewBinding.toolbar.toolbarView)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(false)

        // Each emission replaces the whole adapter with the occupation name of every interest. The
        // safe cast means nothing is attached if the edit text is not an AutoCompleteTextView.
        viewModel.userInterestsLiveData.observe(viewLifecycleOwner) {  userInterests ->
            val adapter = ArrayAdapter(
                requireContext(),
                R.layout.item_drop_down_content,
                userInterests.map { it.occupation.occupationName })
           (viewBinding.interestsLayout.editText as? AutoCompleteTextView)?.setAdapter(adapter)
        }

        viewModel.loadingLiveData.observe(viewLifecycleOwner) { isSendingOrUpdatingProfile ->
            if (isSendingOrUpdatingProfile) {
                loadingDialog.show()
            } else {
                loadingDialog.cancel()
            }
        }

        // An empty list hides the variant menu. The adapter is still replaced, so options from an
        // earlier occupation do not linger.
        viewModel.occupationVariantsLiveData.observe(viewLifecycleOwner) { userOccupationVariant ->

            viewBinding.occupationVariantMenu.visibility = if (userOccupationVariant.isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }

            val adapter = ArrayAdapter(requireContext(), R.layout.item_drop_down_content,
                userOccupationVariant.map { it.occupationVariantName })
            (viewBinding.occupationVariantMenu.editText as? AutoCompleteTextView)?.setAdapter(adapter)
        }

        viewModel.occupationVariantHintLiveData.observe(viewLifecycleOwner) { occupationVariant ->
            viewBinding.occupationVariantMenu.hint = occupationVariant
        }

        // Only a date that passes isValidBirthDate is parsed as dd/MM/yyyy in the default locale
        // and stored as epoch milliseconds. Any other text, such as a half-typed "12/03", resets
        // the field to null.
        viewBinding.birthDateInput.addTextChangedListener(
                viewBinding.birthDateInput.formatAsDDMMYYYY { it ->
                    if (viewModel.isValidBirthDate(it)) {
                        viewModel.meBuilder.updatedAt =
                            SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(it!!)?.time
                    } else {
                        viewModel.meBuilder.updatedAt = null
                    }
                }
            )

        // The second argument tells the inputs apart: 0 for interests and 1 for occupation, the
        // same values the two buttons below use.
        viewBinding.interestsInput.setOnItemClickListener(OccupationItemClickListener(this, 0))
        viewBinding.occupationInput.setOnItemClickListener(OccupationItemClickListener(this, 1))

        viewBinding.interestsButton.setOnClickListener(InterestOccupationClickListener(this, 0))
        viewBinding.occupationButton.setOnClickListener(InterestOccupationClickListener(this, 1))
    }

    /**
     * Forwards the resource id, the picked file and the image's thumbnail URL to the view model.
     */
    override fun onAvatarSelected(imageFile: File, image: Image, imageResId: Long) {
        viewModel.updateAvatar(imageResId, imageFile, image.getThumbnailUrl())
    }

    companion object {

    }
}
