/*
 * Reacts to a feature row's switch by updating the feature debug overrides, then refreshing the
 * list. The two public constructors differ only in parameter order, which selects the mode:
 * adapter first gives mode 0, row first gives mode 1.
 */
package se.elvivel.android.ui.misc.debug

import android.widget.CompoundButton
import se.elvivel.android.ui.misc.debug.DebugAppFeaturesActivity.AppFeatureListAdapter
import se.elvivel.android.ui.misc.debug.DebugAppFeaturesActivity.FeatureItemDebugView

class FeatureCheckedChangeListener private constructor(
    private val mode: Int,
    private val featureItemDebugView: FeatureItemDebugView,
    private val adapter: AppFeatureListAdapter
) : CompoundButton.OnCheckedChangeListener {

    constructor(adapter: AppFeatureListAdapter, featureItemDebugView: FeatureItemDebugView) : this(
        0,
        featureItemDebugView,
        adapter
    )

    constructor(featureItemDebugView: FeatureItemDebugView, adapter: AppFeatureListAdapter) : this(
        1,
        featureItemDebugView,
        adapter
    )

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (mode) {
            0 -> {
                // Mode 0 turns force-enabling for the row's key on or off to match the switch.
                adapter.featureDebug.setForceEnabled(
                    featureItemDebugView.key, isChecked
                )
                adapter.notifyDataSetChanged()
            }
            else -> {
                // Mode 1 only applies to ST rows; for other sources the toggle changes nothing and
                // the list is not refreshed.
                if ("ST" == featureItemDebugView.source) {
                    adapter.featureDebug.setForcedValue(
                        featureItemDebugView.key, isChecked
                    )
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
