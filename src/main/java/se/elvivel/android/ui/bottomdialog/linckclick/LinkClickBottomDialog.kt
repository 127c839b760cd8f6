/*
 * A bottom sheet that offers to open, copy or share a single link and reports the choice back to
 * its host. `show` builds the three option rows and stores them with the link in the fragment
 * arguments. When a row is tapped, `onItemSelected` reads the link back, maps the row id to a
 * `LinkClickOption` and calls the matching listener method. The listener is looked up in
 * `onActivityCreated`, so it must be set before any selection arrives.
 */
package se.elvivel.android.ui.bottomdialog.linckclick

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.bottomdialog.BottomDialogListFragment
import se.elvivel.android.ui.bottomdialog.BottomDialogListOptions

class LinkClickBottomDialog : BottomDialogListFragment() {

    /**
     * Assigned in `onActivityCreated`; if it is read before that, the lateinit access throws.
     */
    private lateinit var linkClickListener: WebLinkClickDialogListener

    companion object {
        const val NO_ID = 0
        fun show(manager: FragmentManager, link: String) {
            val options = listOf(
                LinkClickOption.OPEN.toBottomDialogItem(),
                LinkClickOption.COPY.toBottomDialogItem(),
                LinkClickOption.SHARE.toBottomDialogItem()
            )
            val bottomSheetDialogFragment = LinkClickBottomDialog()
            // The rows go under "options" and the URL goes under "link"; `onItemSelected` reads
            // "link" back from these same arguments.
            bottomSheetDialogFragment.arguments =
                bundleOf("options" to BottomDialogListOptions(listOptions = options), "link" to link)
            bottomSheetDialogFragment.show(manager, "PhoneClickDialog")
        }
    }

    override fun onItemSelected(bottomDialogItem: BottomDialogItem) {
        super.onItemSelected(bottomDialogItem)

        // The `!!` throws if the argument is absent, but `show` always sets it.
        val link = requireArguments().getString("link")!!
        // Row ids are the enum codes 110, 111 and 112; any other id gives null and the `!!`
        // throws.
        val clickedOption = LinkClickOption.optionsByCode[bottomDialogItem.itemId]!!
        when (clickedOption) {
            LinkClickOption.OPEN -> {
                linkClickListener.onOpenLink(link)
            }
            LinkClickOption.COPY -> {
                linkClickListener.onCopyLink(link)
            }
            LinkClickOption.SHARE -> {
                linkClickListener.onShareLink(link)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A parent fragment wins over the activity; the cast throws `ClassCastException` if the
        // chosen host does not implement `WebLinkClickDialogListener`.
        linkClickListener = (parentFragment ?: activity) as WebLinkClickDialogListener
    }
}
