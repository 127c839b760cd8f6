/*
 * Base for inbox tab screens: each tab shares one InboxViewModel with its host activity, passes
 * chat clicks to it, and reacts to its action-mode and FAB LiveData. Subclasses supply the
 * selection tracker and the button. The tracker is built in onViewCreated, which the Fragment
 * lifecycle runs before onActivityCreated, so saved selection can be restored into it.
 */
package se.elvivel.android.ui.inbox

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.recyclerview.selection.SelectionTracker
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.elvivel.android.domain.chatheader.ChatHeader
import se.elvivel.android.ui.common.BaseFragment

abstract class InboxBaseTabFragment(@LayoutRes layoutId: Int) : BaseFragment(layoutId),
    InboxChatListAdapter.InboxAdapterInteractionListener {

    val viewModel by sharedViewModel<InboxViewModel>()

    abstract fun setUpSelectionTracker()
    abstract val floatingActionButton: FloatingActionButton

    var selectionTracker: SelectionTracker<Long>? = null

    override fun onChatClicked(chat: ChatHeader) {
        viewModel.onInboxClick(chat)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        selectionTracker?.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        selectionTracker?.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Any new action-mode value, whatever it is, drops the current selection.
        viewModel.actionModeState.observe(viewLifecycleOwner) {
            selectionTracker?.clearSelection()
        }
        viewModel.fabState.observe(viewLifecycleOwner) {
            if (it) {
                floatingActionButton.show()
            } else {
                floatingActionButton.hide()
            }
        }
        // Runs after the observers are set up, and must assign selectionTracker for save and
        // restore to work.
        setUpSelectionTracker()
    }
}
