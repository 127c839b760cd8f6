/*
 * Collects the account deletion confirmation code and sends it to the server. onCreate wires the
 * view model's three event streams to toasts, finishing and keyboard focus, then checks the stored
 * deletion step so that only step 1 unlocks input. On confirm, a code longer than three characters
 * locks the input and is sent in viewModelScope. The result maps to an error toast, a reset of the
 * stored step followed by finish, a retry unlock, or logging and logout on success.
 */
package se.elvivel.android.ui.appsettings.editaccount

import android.os.Bundle
import androidx.lifecycle.viewModelScope
import by.kirich1409.viewbindingdelegate.viewBinding
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.focusAndShowKeyboard
import se.mitarix.utils.hideKeyboard
import se.mitarix.utils.showToast
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.postEmptyEvent
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityAccountDeleteConfirmBinding
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.librarynetwork.api.ResultApi

class DeleteAccountConfirmationActivity :
    BaseActivity(R.layout.activity_account_delete_confirm) {

    /**
     * Resolved lazily through Koin and scoped to this activity.
     */
    private val viewModel: DeleteAccountViewModel by viewModel()

    private val viewBinding by viewBinding(ActivityAccountDeleteConfirmBinding::bind)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.errorMessage.observe(this, EventObserver {
            showToast(it)
        })
        viewModel.finishEvent.observe(this, EventObserver {
            finish()
        })
        // true focuses the first code field and opens the keyboard; false hides the keyboard and
        // clears focus while a request is in flight.
        viewModel.inputUnlocked.observe(this, EventObserver {
            if (it) {
                viewBinding.pincodeInput.editTextArray[0].requestFocus()
                viewBinding.pincodeInput.editTextArray[0].focusAndShowKeyboard()
            } else {
                hideKeyboard()
                viewBinding.pincodeInput.clearFocus()
            }
        })
        viewBinding.confirmButton.setOnClickListener {
            onConfirmClicked(this)
        }

        // Step 1 means a code is awaited. Any other step posts finishEvent, which finishes
        // this screen.
        with(viewModel) {
            if (repository.appSettings.getInt(0, "account_deletion_step") == 1) {
                postEvent(inputUnlocked, true)
            } else {
                postEmptyEvent(viewModel.finishEvent)
            }
        }
    }

    companion object {
        /**
         * The request runs in viewModelScope, so it continues across activity recreation and posts
         * its results to the view model rather than to this activity instance.
         */
        private fun onConfirmClicked(activity: DeleteAccountConfirmationActivity) {
            val code = activity.viewBinding.pincodeInput.code
            with(activity.viewModel) {
                // Codes of length 0 to 3 are rejected locally, so "123" never reaches the server
                // while "1234" does.
                if (code.length > 3) {
                    // Of the branches below, only 403 posts true again.
                    postEvent(inputUnlocked, false)
                    viewModelScope.launch {
                        // NetworkError and Failure are handled explicitly; any other result is
                        // treated as success.
                        when (val result = repository.confirmAccountDelete(code)) {
                            is ResultApi.NetworkError -> {
                                postEvent(
                                    errorMessage,
                                    resources.getString(R.string.delete_account_error_connection),
                                )
                            }
                            is ResultApi.Failure -> {
                                when (result.apiRequestException.statusCode) {
                                    404 -> {
                                        // Code has expired
                                        repository.appSettings.putInt(0, "account_deletion_step")
                                        postEvent(
                                            errorMessage,
                                            resources.getString(R.string.delete_account_error_server),
                                        )
                                        postEmptyEvent(finishEvent)
                                        stats.logEvent("delete_account_code_expired", null)
                                    }
                                    403 -> {
                                        // Code wrong
                                        postEvent(inputUnlocked, true)
                                        postEvent(
                                            errorMessage,
                                            resources.getString(R.string.title_delete_account_confirm_code_error),
                                        )
                                    }
                                    429 -> {
                                        // Rate limit
                                        repository.appSettings.putInt(0, "account_deletion_step")
                                        postEvent(
                                            errorMessage,
                                            resources.getString(R.string.delete_account_error_server),
                                        )
                                        postEmptyEvent(finishEvent)
                                        stats.logEvent("delete_account_code_toomany", null)
                                    }
                                    else -> {
                                        // Other statuses only show the server error; the stored
                                        // step and the screen are left as they are.
                                        postEvent(
                                            errorMessage,
                                            resources.getString(R.string.delete_account_error_server),
                                        )
                                    }
                                }
                            }
                            else -> {
                                // Success logs the event and hands off to app.logout without
                                // posting finishEvent.
                                stats.logEvent("delete_account_completed", null)
                                app.logout()
                            }
                        }
                    }
                } else {
                    // Short codes get the same message as a code the server rejects with 403.
                    postEvent(
                        errorMessage,
                        resources.getString(R.string.title_delete_account_confirm_code_error),
                    )
                }
            }
        }
    }
}
