package se.elvivel.android.ui.community.search

import android.view.View
import androidx.appcompat.widget.PopupMenu
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R

/**
 * Each control gets its own instance, and id picks its action.
 */
class CommunitySearchToolbarListener(
  private val activity: CommunitySearchActivity,
  private val id: Int
) : View.OnClickListener {
  override fun onClick(v: View) {
    with(activity) {
      // 0: sort menu, 1: close, otherwise: create a community
      when (id) {
        0 -> {
          // The activity keeps the menu and handles the chosen item.
          popupMenu = PopupMenu(this, v).also { popupMenu ->
            popupMenu.setOnMenuItemClickListener(this)
            popupMenu.inflate(R.menu.menu_community_search)
            popupMenu.show()
          }
          // Posts the stored sort option each time the sort menu opens, so it shows checked.
          viewModel.events.postEvent(viewModel.appPreferences.getInt(0, "select_sort_option"))
        }
        1 -> finish()
        else -> {
          createCommunityLauncher.launch(Unit)
        }
      }
    }
  }
}
