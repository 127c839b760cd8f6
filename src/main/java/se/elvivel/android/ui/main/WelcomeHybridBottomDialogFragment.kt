/*
 * Bottom sheet that offers the welcome form and reports the user's answer to its host activity.
 * The host must implement OnWelcomeHybridBottomDialogListener. The button reports true and
 * cancelling reports false. An optional argument switches the button text to a group variant.
 */
package se.elvivel.android.ui.main

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.java.KoinJavaComponent
import se.mitarix.utils.AppSP
import se.elvivel.android.R
import se.elvivel.android.databinding.WelcomeHybridBottomDialogBinding
import se.elvivel.android.ui.bottomdialog.ExpandedBottomSheetDialogFragment

open class WelcomeHybridBottomDialogFragment : ExpandedBottomSheetDialogFragment() {

    //Data
    private var listener: OnWelcomeHybridBottomDialogListener? = null

    //UI
    private val viewBinding by viewBinding(WelcomeHybridBottomDialogBinding::bind)

    //Injection
    private val appSP: AppSP by KoinJavaComponent.inject(AppSP::class.java)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the listener makes attach throw at once, so a wrong host fails when the
        // dialog attaches rather than on the first click.
        listener = when (context) {
            is OnWelcomeHybridBottomDialogListener -> context
            else -> throw RuntimeException("$context must implement OnWelcomeHybridBottomDialogListener")
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Cancelling reports false and leaves the show_hybrid flag untouched.
        listener?.onWelcomeChoice(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.welcome_hybrid_bottom_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments, or no EXTRA_CREATE_GROUP among them, the plain button text is used.
        val createGroup = arguments?.getBoolean(EXTRA_CREATE_GROUP) ?: false
        viewBinding.button.apply {
            text = if (createGroup) {
                getString(R.string.welcome_go_form_btn_group)
            } else {
                getString(R.string.welcome_go_form_btn)
            }
            setOnClickListener {
                // show_hybrid is cleared before the host is told, so a host that reads the flag
                // while handling the choice already sees false.
                appSP.putBoolean("show_hybrid", false)
                listener?.onWelcomeChoice(true)
            }
        }
    }

    companion object {
        const val EXTRA_CREATE_GROUP = "extra_create_group"
    }
}
