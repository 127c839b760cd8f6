/*
 * Takes the String result of a launched activity and, when it is not null, opens
 * CommunityPageActivity with it; a null result does nothing.
 */
package se.elvivel.android.ui.community.search

import android.app.Activity
import androidx.activity.result.ActivityResultCallback
import se.elvivel.android.ui.community.page.CommunityPageActivity

class CommunityPageResultCallback(
  private val activity: Activity
) : ActivityResultCallback<String?> {
  override fun onActivityResult(result: String?) {
    with(activity){
      if (result != null) {
        CommunityPageActivity.start(activity, result, null)
      }
    }
  }
}
