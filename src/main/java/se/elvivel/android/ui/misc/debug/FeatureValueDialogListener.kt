/*
 * Applies the value typed in the feature dialog as a forced override when its button is pressed,
 * then refreshes the list.
 */
package se.elvivel.android.ui.misc.debug

import android.content.DialogInterface
import android.widget.EditText
import se.elvivel.android.ui.misc.debug.DebugAppFeaturesActivity.AppFeatureListAdapter
import se.elvivel.android.ui.misc.debug.DebugAppFeaturesActivity.FeatureItemDebugView

class FeatureValueDialogListener(
    private val booleanFeature: Boolean,
    private val adapter: AppFeatureListAdapter,
    private val featureItemDebugView: FeatureItemDebugView,
    private val input: EditText
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val newValue = input.text.toString()
        // Boolean features treat only the exact text "1" as true, so "0", "true" or empty input
        // all force false.
        if (booleanFeature) {
            adapter.featureDebug.setForcedValue(
                featureItemDebugView.key, "1" == newValue
            )
        } else {
            // Other features store the raw text unchanged, untrimmed and even when empty.
            adapter.featureDebug.setForcedValue(
                featureItemDebugView.key, newValue
            )
        }
        adapter.notifyDataSetChanged()
    }
}
