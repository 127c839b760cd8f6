package se.elvivel.android.ui.chatview.composemessage

import android.net.Uri
import android.view.View
import androidx.core.view.ContentInfoCompat
import androidx.core.view.OnReceiveContentListener

class ContentReceiver(val callback: (Uri, String) -> Unit) : OnReceiveContentListener {
  override fun onReceiveContent(view: View, contentInfo: ContentInfoCompat): ContentInfoCompat? {
    // Split off the items that carry a URI; the rest is handed back to the platform
    val result = contentInfo.partition { item -> item.uri != null }
    // Only the first URI item reaches the callback; further URI items are not returned, so they
    // count as consumed.
    result.first?.let { content ->
      callback(
        content.clip.getItemAt(0).uri,
        content.clip.description.getMimeType(0)
      )
    }
    // Null when every item carried a URI.
    return result.second
  }
}
