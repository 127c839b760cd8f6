/*
 * On long press of a feature row, copies that key's JSON value to the clipboard, but only for rows
 * whose source is FRJSON.
 */
package se.elvivel.android.ui.misc.debug

import android.view.View
import se.elvivel.android.ui.misc.debug.DebugAppFeaturesActivity.AppFeatureListAdapter
import se.elvivel.android.ui.misc.debug.DebugAppFeaturesActivity.FeatureItemDebugView
import se.elvivel.android.util.extensions.copyToClipboard

class FeatureJsonLongClickListener(
    private val featureItemDebugView: FeatureItemDebugView,
    private val adapter: AppFeatureListAdapter
) : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        if ("FRJSON" == featureItemDebugView.source) {
            adapter.frRC.getJsonValue(featureItemDebugView.key).toString().copyToClipboard(
                adapter.context,
                true
            )
            return true
        }
        // Returning false leaves the long press unconsumed so other handling can proceed.
        return false
    }
}
