/*
 * Bottom sheet that lists BottomDialogItem rows and reports the tapped one to its parent fragment.
 * showDialog stores the options in the arguments. onViewCreated sets up the list, copies the title
 * and rows into BottomDialogListViewModel, and observes its LiveData to fill the views. A tap goes
 * from the adapter to onItemSelected, which sets the selected item and then the dismiss event; the
 * observers forward the item to the parent and close the sheet.
 */
package se.elvivel.android.ui.bottomdialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.elvivel.android.R
import se.elvivel.android.databinding.BottomDialogLayoutBinding

open class BottomDialogListFragment : ExpandedBottomSheetDialogFragment(), BottomDialogItemSelectedListener {

    private val viewModel: BottomDialogListViewModel by viewModel()
    val viewBinding: BottomDialogLayoutBinding by viewBinding(BottomDialogLayoutBinding::bind)
    val adapter = BottomDialogListAdapter()

    /**
     * Final, so subclasses keep the layout that viewBinding binds against.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_dialog_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Assigned before the adapter is attached below, because holders capture the listener when
        // they are created.
        adapter.listener = this

        viewBinding.list.run {
            // Bool resource that selects a two-column grid instead of a single-column list
            val layoutManager = if (resources.getBoolean(R.bool.device_landscape)) {
                @Suppress("MagicNumber")
                GridLayoutManager(requireContext(), 2)
            } else {
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            }
            this.layoutManager = layoutManager
            this.adapter = this@BottomDialogListFragment.adapter
        }

        // Requires the "options" argument that showDialog supplies; missing arguments or a missing
        // entry throw here.
        val data = requireArguments().getSerializable("options") as BottomDialogListOptions

        viewModel.run {
            val title = data.title
            if (title != null) {
                // Values are written before the observers below are attached; LiveData delivers
                // the latest value once the view lifecycle is active.
                this.title.value = title
            }
            titleVisible.value = title != null
            options.value = data.listOptions

            options.observe(viewLifecycleOwner) { options -> this@BottomDialogListFragment.adapter.setItems(options) }
            dismissEvent.observe(viewLifecycleOwner) { dismiss() }
            // Only a parent fragment that implements the listener hears the choice; otherwise the
            // tap just closes the sheet.
            selectedItem.observe(viewLifecycleOwner) { (parentFragment as? BottomDialogItemSelectedListener)?.onItemSelected(it) }
            this.title.observe(viewLifecycleOwner) { viewBinding.txtTitle.text = it }
            titleVisible.observe(viewLifecycleOwner) { viewBinding.txtTitle.visibility = if (it) View.VISIBLE else View.GONE }
        }
    }

    override fun onItemSelected(bottomDialogItem: BottomDialogItem) {
        // LiveData setValue notifies active observers at once, so the item reaches the parent
        // before the dismiss event closes the sheet; swapping these two lines would dismiss first.
        viewModel.selectedItem.value = bottomDialogItem
        viewModel.dismissEvent.value = Unit
    }

    companion object {
        /** Shows options over fragment, which then gets the tapped item through onItemSelected. */
        fun showDialog(fragment: Fragment, options: BottomDialogListOptions) {
            BottomDialogListFragment().apply { arguments = bundleOf("options" to options) }
                .show(fragment.childFragmentManager, "BottomDialogListFragment")
        }
    }
}
