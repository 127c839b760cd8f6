/*
 * Renders the storage and download settings screen and connects it to StorageAppSettingsViewModel.
 * Clicks either call the view model directly (clear storage) or open AutoDownloadBottomDialog,
 * whose choice comes back through onAutoDownloadSelected. View model LiveData drives the confirm
 * dialog, toasts and setting descriptions, all observed with viewLifecycleOwner so updates stop
 * when the view is destroyed.
 */
package se.elvivel.android.ui.appsettings.storage

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.NotNullObserver
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentAppsettingsStorageBinding
import se.elvivel.android.repository.AutoDownloadOption
import se.elvivel.android.ui.appsettings.BaseAppSettingFragment

class StorageAppSettingsFragment : BaseAppSettingFragment(R.layout.fragment_appsettings_storage),
    AutoDownloadClickDialogListener {

    private val viewBinding by viewBinding(FragmentAppsettingsStorageBinding::bind)
    /**
     * Koin's sharedViewModel scopes the view model to the activity, so other fragments of the same
     * activity see the same instance.
     */
    val viewModel by sharedViewModel<StorageAppSettingsViewModel>()

    override fun onAutoDownloadSelected(
        autoDownloadOption: AutoDownloadOption,
        type: AutoDownloadBottomDialog.TYPE
    ) {
        // Nothing is redrawn here; the descriptions change only when the view model publishes new
        // imageAutoDownload or videoAutoDownload values.
        viewModel.setAutoDownload(autoDownloadOption, type)
    }

    /**
     * Dismisses the dialog before asking the view model to clear storage, the same order the
     * positive button uses.
     */
    fun onClearStorageConfirmed(dialog: DialogInterface) {
        dialog.dismiss()
        viewModel.onClearStorageSpaceClick()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clearing is two steps: the click calls onClearStorageClick, the resulting
        // storageSizeEvent opens this dialog, and only OK calls onClearStorageSpaceClick.
        viewModel.storageSizeEvent.observe(viewLifecycleOwner, EventObserver {
            AlertDialog.Builder(requireActivity()).apply {
                // The event value fills the placeholder in settings_clear_storage_message.
                setTitle(String.format(getString(R.string.settings_clear_storage_message), it))
                setMessage(
                    String.format(
                        getString(R.string.settings_clear_storage_desc),
                        context.getString(R.string.app_name)
                    )
                )
                setPositiveButton(android.R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                    viewModel.onClearStorageSpaceClick()
                }
                setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
            }.show()
        })

        viewModel.messageEvent.observe(viewLifecycleOwner, EventObserver {
            Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
        })

        viewModel.imageAutoDownload.observe(
            viewLifecycleOwner,
            NotNullObserver { viewBinding.imageAutoDownloadSetting.setDescription(it) }
        )
        viewModel.videoAutoDownload.observe(
            viewLifecycleOwner,
            NotNullObserver { viewBinding.videoAutoDownloadSetting.setDescription(it) }
        )
        viewModel.networkUsage.observe(
            viewLifecycleOwner,
            NotNullObserver { viewBinding.networkUsageSetting.setDescription(String.format(getString(R.string.appsetting_network_usage_desc), it.sentDataAmount, it.receivedDataAmount)) }
        )

        setupToolbar(viewBinding.toolbar.toolbarView)

        binding@ run {
            viewBinding.clearStorageSetting.setOnClickListener {
                viewModel.onClearStorageClick()
            }
        }
        // Using childFragmentManager makes this fragment the dialog's parentFragment, so the
        // dialog's listener lookup lands here rather than on the activity.
        viewBinding.imageAutoDownloadSetting.setOnClickListener {
            AutoDownloadBottomDialog.show(childFragmentManager, AutoDownloadBottomDialog.TYPE.IMAGE)
        }
        viewBinding.videoAutoDownloadSetting.setOnClickListener {
            AutoDownloadBottomDialog.show(childFragmentManager, AutoDownloadBottomDialog.TYPE.VIDEO)
        }
    }

    companion object {
        fun newInstance() = StorageAppSettingsFragment()
    }
}
