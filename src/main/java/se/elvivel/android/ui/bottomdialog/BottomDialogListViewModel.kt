/*
 * Holds the dialog's state as LiveData that the fragment both writes and observes: the title and
 * its visibility, the rows, the tapped row and a dismiss signal.
 */
package se.elvivel.android.ui.bottomdialog

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class BottomDialogListViewModel : ViewModel() {
    val dismissEvent: MutableLiveData<Unit> = MutableLiveData()
    val selectedItem: MutableLiveData<BottomDialogItem> = MutableLiveData()
    val title: MutableLiveData<String> = MutableLiveData()
    val titleVisible: MutableLiveData<Boolean> = MutableLiveData()
    val options: MutableLiveData<List<BottomDialogItem>> = MutableLiveData()
}
