/*
 * Collects the user's phone number during onboarding and connects the view model's LiveData
 * streams to the screen. onViewCreated does all the wiring in one pass: it may start automatic
 * login, logs blocking SIM states, then registers observers that fill the country picker, swap the
 * number formatter when a country is chosen, toggle the loading and QR views, and raise
 * confirmation or retry dialogs. Clicks and editor actions go to helper listener classes that get
 * this fragment and an integer selector. The fragment itself keeps only the dialogs, the
 * permission group and the active formatter that those callbacks share.
 */
package se.elvivel.android.ui.onboarding

import android.Manifest
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.Html
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.doOnTextChanged
import by.kirich1409.viewbindingdelegate.viewBinding
import java.util.Locale
import se.mitarix.utils.focusAndShowKeyboard
import se.mitarix.utils.livedata.EventDelayedHandleObserver
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.NotNullObserver
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.postDelayedAction
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.communication.connectivity.base.ConnectivityProvider
import se.elvivel.android.databinding.FragmentLoginEnterPhoneNumberBinding
import se.elvivel.android.permission.PermissionGroup
import se.elvivel.android.ui.chatcreation.DialogButtonClickListener
import se.elvivel.android.ui.login.countrypicker.CountryPickerDialogFragment
import se.elvivel.android.ui.login.countrypicker.SelectableCountry
import se.elvivel.android.ui.qr.QrCodeInfoDialog
import se.elvivel.android.ui.qr.login.LoginQRActivity
import se.elvivel.android.util.CountryFlagMap
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.android.util.phonevalidator.PhoneNumberFormattingTextWatcher

class EnterPhoneNumberFragment : BaseOnboardingFragment(R.layout.fragment_login_enter_phone_number) {

    val viewBinding by viewBinding(FragmentLoginEnterPhoneNumberBinding::bind)
    /**
     * One picker instance is reused for the fragment's lifetime, so the country list loaded by the
     * observer below stays on it between openings.
     */
    val countryPickerDialog = CountryPickerDialogFragment()

    /**
     * Assigned in onViewCreated; onRequestPermissionsResult reads it, so a result delivered before
     * the view is created would touch an uninitialised lateinit.
     */
    lateinit var phonePermission: PermissionGroup

    /**
     * Holds the number-confirmation dialog so that a new submission does not stack a second copy
     * while one is showing.
     */
    private var errorDialog: AlertDialog? = null

    /**
     * Starting formatter built from the device locale's country; it is removed and replaced as
     * soon as selectedCountryData emits a country.
     */
    private var phoneNumberWatcher =
        PhoneNumberFormattingTextWatcher(Locale.getDefault().country, "62")

    /**
     * Built on first access, because requireContext() throws unless the fragment is attached; it
     * is not cancelable, so only code can dismiss it.
     */
    val loadingDialog by lazy {
        ProgressDialog(requireContext()).apply {
            setMessage(getString(R.string.progress_loading))
            setCancelable(false)
        }
    }

    override fun getToolbar(): Toolbar {
        return viewBinding.toolbar.toolbarView
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Forwarded first so the permission group can match its own request and notify its
        // listener before the base class handles the result.
        phonePermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = viewModel

        viewModel.onPhoneNumberInputViewVisible()

        // Automatic login is tried only on a non-Wi-Fi connection, for a user not yet logged in,
        // with Sweden selected; a state that is not ConnectedState makes the safe call null, which
        // also counts as not Wi-Fi.
        if (viewModel.connectivityWatcher.isConnected()) {
            val networkState = viewModel.connectivityWatcher.networkState
            val connectedState = networkState as? ConnectivityProvider.NetworkState.ConnectedState
            if (connectedState?.wifi != true) {
                if (!viewModel.currentUser.isLogin()) {
                    if (viewModel.selectedCountry?.countryIsoCode == "SE") {
                        viewModel.checkAutomaticLogin()
                    }
                }
            }
        }

        val simCardModule = viewModel.simCardModule
        val simState = simCardModule.telephonyManager?.simState

        // Only SIM states that block normal use are tracked
        if (simState != TelephonyManager.SIM_STATE_READY &&
            (simState == TelephonyManager.SIM_STATE_ABSENT ||
                simState == TelephonyManager.SIM_STATE_NETWORK_LOCKED ||
                simState == TelephonyManager.SIM_STATE_PIN_REQUIRED ||
                simState == TelephonyManager.SIM_STATE_PUK_REQUIRED)
        ) {
            // The SIM state is read again here, so a change between the two reads falls through to
            // "unknown".
            val status: String =
                when (simCardModule.telephonyManager?.simState) {
                    TelephonyManager.SIM_STATE_READY -> "ready"
                    TelephonyManager.SIM_STATE_ABSENT -> "absent"
                    TelephonyManager.SIM_STATE_NETWORK_LOCKED -> "locked"
                    TelephonyManager.SIM_STATE_PIN_REQUIRED -> "pinrequired"
                    TelephonyManager.SIM_STATE_PUK_REQUIRED -> "pukrequired"
                    else -> "unknown"
                }

            // Produces event names such as onboarding_sim_absent or onboarding_sim_pukrequired.
            viewModel.statsModule.logEvent("onboarding_sim_$status", null)
        }

        viewBinding.uiMsisdn.focusAndShowKeyboard()
        val pinWarning = String.format(
            getString(R.string.login_pin_explanation),
            getString(R.string.app_name)
        )
        viewBinding.pinExplanation.text = pinWarning

        // Phone-state permission wrapper bound to the host activity; results reach it through
        // onRequestPermissionsResult above.
        phonePermission = PermissionGroup(
            requireActivity(),
            50,
            listOf(Manifest.permission.READ_PHONE_STATE),
        )

        viewBinding.openQrButton.setOnClickListener(
            EnterPhoneNumberClickListener(
                this,
                1
            )
        )

        // Rebuilds both picker lists from scratch on every emission; an empty map leaves the
        // previous lists untouched.
        viewModel.countriesData.observe(viewLifecycleOwner, NotNullObserver { countries ->
            if (countries.isNotEmpty()) {

                countryPickerDialog.countries = countries

                // Fresh lists, so a repeated emission does not append duplicates to the earlier
                // entries.
                countryPickerDialog.selectableCountries = ArrayList()
                countryPickerDialog.filteredCountries = ArrayList()

                for (country in countries.values) {
                    val selectableCountry =
                        SelectableCountry(country)

                    // Countries missing an ISO code, id or dialling code are left out of both
                    // lists but stay in the countries map.
                    if (!TextUtils.isEmpty(country.countryIsoCode) &&
                        !TextUtils.isEmpty(country.countryId) &&
                        !TextUtils.isEmpty(country.phoneCountryCode)
                    ) {
                        countryPickerDialog.selectableCountries.add(selectableCountry)
                        countryPickerDialog.filteredCountries.add(selectableCountry)
                    }
                }

                // Both lists are sorted by countryId, so the unfiltered list and the filtered one
                // start in the same order.
                if (countryPickerDialog.selectableCountries.size > 1) {
                    countryPickerDialog.selectableCountries.sortBy { selectableCountry ->
                        selectableCountry.country
                            .countryId
                    }
                }

                if (countryPickerDialog.filteredCountries.size > 1) {
                    countryPickerDialog.filteredCountries.sortBy { selectableCountry ->
                        selectableCountry.country
                            .countryId
                    }
                }

                // The adapter is null until the picker has built it; then the safe calls skip the
                // update and the lists are used once it exists.
                countryPickerDialog.adapter?.countryArray =
                    countryPickerDialog.filteredCountries

                countryPickerDialog.adapter?.notifyDataSetChanged()
            }
        })

        viewModel.selectedCountryData.observe(
            viewLifecycleOwner,
            NotNullObserver { country ->
                val flag =
                    CountryFlagMap.getCountryFlag(
                        country.countryIsoCode
                    )

                viewBinding.countryCodeText.text =
                    "$flag  +${country.phoneCountryCode}"

                // The old watcher is removed first so only one formatter acts on the field;
                // otherwise each country change would stack another one.
                viewBinding.uiMsisdn.removeTextChangedListener(phoneNumberWatcher)
                // The ISO code is lowercased with Locale.ROOT so device-locale casing rules cannot
                // change the letters.
                phoneNumberWatcher = PhoneNumberFormattingTextWatcher(
                    country.countryIsoCode.lowercase(
                        Locale.ROOT
                    ), country.phoneCountryCode
                )
                viewBinding.uiMsisdn.addTextChangedListener(phoneNumberWatcher)
            })

        // Disabling removes both the click handler and the dropdown arrow, so the code text looks
        // and acts static.
        viewModel.countrySelectionDisabled.observe(viewLifecycleOwner, NotNullObserver { disableCountrySelection ->
            if (disableCountrySelection) {
                viewBinding.countryCodeText.setOnClickListener(null)
                viewBinding.countryCodeText.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    0
                )
            } else {
                viewBinding.countryCodeText.setOnClickListener(
                    EnterPhoneNumberClickListener(
                        this,
                        0
                    )
                )
                viewBinding.countryCodeText.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_keyboard_arrow_down_grey_900_24dp,
                    0
                )
            }
        })

        // The confirm button and the progress bar swap visibility, so the button cannot be pressed
        // again while a PIN request is running.
        viewModel.isPinRequesting.observe(
            viewLifecycleOwner,
            NotNullObserver { isPinRequesting ->
                viewBinding.uiPhoneBtnConfirm.setVisibleOrGone(!isPinRequesting)
                viewBinding.loaderProgressBar.setVisibleOrGone(isPinRequesting)
            })

        viewModel.pinRequestSentData.observe(
            viewLifecycleOwner,
            NotNullObserver { phoneVerificationSent ->
                viewBinding.uiMsisdn.postDelayedAction()
            })

        // Shows the picker only if it is neither visible nor already registered under
        // COUNTRY_PICKER and the country list has loaded, which stops repeated events from adding
        // it twice.
        viewModel.countryPickerRequest.observe(
            viewLifecycleOwner,
            EventObserver { event ->
                if (!countryPickerDialog.isVisible &&
                    parentFragmentManager.findFragmentByTag("COUNTRY_PICKER") == null && countryPickerDialog.countries.isNotEmpty()
                ) {
                    if (!countryPickerDialog.isAdded &&
                        !countryPickerDialog.isVisible
                    ) {
                        countryPickerDialog.showCountryPicker(
                            parentFragmentManager,
                            event,
                            viewModel
                        )
                    }
                }
            })

        // true focuses the field and opens the keyboard; false runs the delayed action on the
        // field and drops focus.
        viewModel.inputUnlocked.observe(viewLifecycleOwner, EventObserver { requestFocus ->
            if (requestFocus) {
                viewBinding.uiMsisdn.focusAndShowKeyboard()
                viewBinding.uiMsisdn.requestFocus()
            } else {
                viewBinding.uiMsisdn.postDelayedAction()
                viewBinding.uiMsisdn.clearFocus()
            }
        })

        // The same observer class is used again below with selector 1 for isCheckingUserId.
        viewModel.prefilledPhoneNumberData.observe(viewLifecycleOwner, PhoneNumberObserver(this, 0))

        // The event is marked handled only inside onQrInfoConfirmed, so it stays unhandled while
        // the info dialog is open.
        viewModel.alternativeLoginRequest.observe(
            viewLifecycleOwner,
            EventDelayedHandleObserver { event ->
                val qrCodeInfoDialog = QrCodeInfoDialog()
                val activity = requireActivity()
                // With a stored user id the flow jumps straight to userIdFound, which starts
                // LoginQRActivity; otherwise the view model opens the QR dialog.
                val onQrInfoConfirmed = {
                    event.hasBeenHandled = true
                    if (viewModel.currentUser.userIdSt3.isNotBlank()) {
                        viewModel.userIdFound.postEvent(Unit)
                    } else {
                        viewModel.onOpenQrDialogClick()
                    }
                }

                // The info dialog is skipped once the user chose not to see it again
                if (!qrCodeInfoDialog.appSettings.getBoolean("never_show_qr_info_dialog_again", false)) {
                    // The dialog is inflated with no parent and built with the framework
                    // AlertDialog; its OK button gets the checkbox, the settings holder, the
                    // confirm callback and the dialog itself.
                    val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_qr_code_info, null)
                    val neverShowAgainBox = dialogView.findViewById<CheckBox>(R.id.checkbox_never_show_again)
                    val qrInfoDialog = android.app.AlertDialog.Builder(activity).setView(dialogView).create()
                    dialogView.findViewById<View>(R.id.button_qr_info_ok).setOnClickListener(
                        DialogButtonClickListener(neverShowAgainBox, qrCodeInfoDialog, onQrInfoConfirmed, qrInfoDialog, 1)
                    )
                    qrInfoDialog.show()
                } else {
                    onQrInfoConfirmed()
                }
            }
        )

        // Not cancelable, so the user must choose retry or cancel; both listeners receive the
        // event so they can settle it.
        viewModel.userIdNotFound.observe(
            viewLifecycleOwner,
            EventDelayedHandleObserver { event ->
                val builder = AlertDialog.Builder(requireActivity())
                builder.setCancelable(false)
                builder.setMessage(R.string.error_user_id_request_failed)
                builder.setPositiveButton(
                    R.string.text_try_again,
                    RetryLoadUserClickListener(event, this)
                )
                    .setNegativeButton(
                        android.R.string.cancel,
                        PhoneNumberDialogClickListener(event, 2)
                    )
                builder.create().show()
            }
        )

        // Both QR texts share one visibility flag, so they always appear or hide together.
        viewModel.qrLoginVisible.observe(viewLifecycleOwner, { enable ->
            viewBinding.qrText.setVisibleOrGone(enable)
            viewBinding.qrUseText.setVisibleOrGone(enable)
        })

        viewModel.userIdFound.observe(viewLifecycleOwner, EventObserver {
            startActivity(Intent(requireContext(), LoginQRActivity::class.java))
        })

        viewModel.isCheckingUserId.observe(viewLifecycleOwner, PhoneNumberObserver(this, 1))

        // The phone number is put into the title text and then parsed as HTML; the OK and No
        // buttons are told apart only by selectors 0 and 1.
        viewModel.submittedPhoneNumber.observe(viewLifecycleOwner, EventObserver { phoneNumber ->
            if (errorDialog == null || !errorDialog!!.isShowing) {
                errorDialog = AlertDialog.Builder(requireActivity())
                    .setCancelable(false)
                    .setTitle(Html.fromHtml(getString(R.string.msisdn_check_title, phoneNumber)))
                    .setPositiveButton(
                        android.R.string.ok,
                        PhoneNumberDialogClickListener(this, 0)
                    )
                    .setNegativeButton(R.string.text_no, PhoneNumberDialogClickListener(this, 1))
                    .show()
            }
        })

        viewBinding.qrUseText.setOnClickListener(
            EnterPhoneNumberClickListener(
                this,
                2
            )
        )
        viewBinding.uiPhoneBtnConfirm.setOnClickListener(
            EnterPhoneNumberClickListener(
                this,
                3
            )
        )
        // Puts the cursor after any text already in the field, or at position 0 when the text is
        // null.
        viewBinding.uiMsisdn.setSelection(viewBinding.uiMsisdn.text?.length ?: 0)
        viewBinding.uiMsisdn.apply {
            setOnEditorActionListener(OnboardingEditorActionListener(this@EnterPhoneNumberFragment, 0))
            // Assigning filters replaces the field's whole filter array, leaving a 50-character
            // length limit as the only filter.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
            // Confirm is enabled only for text with at least one non-blank character; "   " keeps
            // it disabled.
            doOnTextChanged { text, _, _, _ ->
                viewBinding.uiPhoneBtnConfirm.isEnabled = text.isNotNullOrBlank()
            }
        }
    }

    companion object
}
