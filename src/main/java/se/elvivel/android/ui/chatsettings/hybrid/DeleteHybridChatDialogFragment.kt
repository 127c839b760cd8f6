package se.elvivel.android.ui.chatsettings.hybrid

import android.graphics.Paint
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import by.kirich1409.viewbindingdelegate.viewBinding

import org.koin.java.KoinJavaComponent

import se.elvivel.android.R
import se.elvivel.android.databinding.DeleteHybridBottomDialogBinding
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.bottomdialog.ExpandedBottomSheetDialogFragment

/**
 * Bottom sheet dialog with options for leaving or deleting a hybrid chat
 */
open class DeleteHybridChatDialogFragment : ExpandedBottomSheetDialogFragment() {

    private val viewBinding: DeleteHybridBottomDialogBinding by viewBinding(DeleteHybridBottomDialogBinding::bind)

    private val statsModule: StatsModule by KoinJavaComponent.inject(StatsModule::class.java)

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.delete_hybrid_bottom_dialog, container, false)

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if the "leave_group_data" argument is missing or is not a LeavingGroupData.
        val leaveGroupData =
            requireArguments().getParcelable<Parcelable>("leave_group_data") as LeavingGroupData

        with(viewBinding) {

            // The chat name fills the placeholder in the leave_name_group string.
            title.text = String.format(
                getString(R.string.leave_name_group),
                leaveGroupData.chatName
            )

            bodyScrollView.text =
                getString(leaveGroupData.bodyText)

            //case 1 - optional button, shown only when enabled in the data
            muteButton.apply {
                // GONE rather than INVISIBLE, so the hidden button leaves no blank space.
                visibility = if (leaveGroupData.showMuteOption) View.VISIBLE else View.GONE
                // OR keeps the existing paint flags and only adds the underline.
                paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
                // The parent fragment, else the activity (group settings shows it on itself), must
                // implement DeleteHybridDialogListener, or the click fails on the cast. The parent is notified before the dialog closes.
                setOnClickListener {
                    ((parentFragment ?: activity) as DeleteHybridDialogListener).onLeaveGroupClicked()
                    dismiss()
                }
            }

            //case 2 - delete chat
            deleteBtn.apply {
                text = getString(leaveGroupData.positiveAnswerText)
                paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
                setOnClickListener {
                    ((parentFragment ?: activity) as DeleteHybridDialogListener).onDeleteChatClicked()
                    dismiss()
                }
            }

            //case 3 - just dismiss
            donthaveBox.apply {
                text = getString(leaveGroupData.negativeAnswerText)
                setOnClickListener {
                    dismiss()
                }
            }
        }
    }

    companion object
}
