/*
 * Implemented by a host to receive the chosen video's Uri.
 */
package se.elvivel.android.ui.common.pickvideo

import android.net.Uri

interface VideoSelectionListener {
  fun onVideoSelected(chosenVideo: Uri)
}
