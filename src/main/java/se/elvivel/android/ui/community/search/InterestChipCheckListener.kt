/*
 * On any chip's check change, rebuilds the selected interests from the labels of all checked
 * chips, matched by name against the loaded interests, and clears scrollToInterest.
 */
package se.elvivel.android.ui.community.search

import android.widget.CompoundButton
import com.google.android.material.chip.Chip

class InterestChipCheckListener(
  private val activity: CommunitySearchActivity
) : CompoundButton.OnCheckedChangeListener {
  override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
    with(activity) {
      val checkedChipList = viewBinding.interestCards.checkedChipIds.map {
        viewBinding.interestCards.findViewById<Chip>(it).text.toString()
      }
      with(viewModel) {
        scrollToInterest = null
        // Until interests are loaded the selection is an empty list; interests sharing one name
        // are all selected together.
        selectedInterests.value = interests.value?.interests?.filter { it.name in checkedChipList } ?: emptyList()
      }
    }
  }
}
