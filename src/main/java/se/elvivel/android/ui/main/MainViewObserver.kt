/*
 * Lets MainActivity observe LiveData values that drive a fallback layout held in a ViewStub. Kind
 * 0 inflates that layout once, caches its container, button and content views in the activity, and
 * wires the button to retry the inbox. Kinds 1, 2 and any other kind toggle the stub, the content
 * or the container from a Boolean value. The toggling kinds rely on kind 0 having run first,
 * because before that the cached views are null and the safe calls change nothing.
 */
package se.elvivel.android.ui.main

import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R

/**
 * Observer that sets up and toggles the fallback views of [MainActivity]; [kind] selects the view.
 */
class MainViewObserver(private val activity: MainActivity, private val kind: Int) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        val mainActivity = activity
        when (kind) {
            0 -> {
                val supportActionBar = mainActivity.supportActionBar
                if (supportActionBar != null) {
                    supportActionBar.setTitle(mainActivity.getString(R.string.main_app_name))
                }
                // The stub field acts as an inflate-once guard, since a ViewStub can be inflated
                // only once. If findViewById returns null, the field stays null and a later change
                // tries again.
                if (mainActivity.viewStub == null) {
                    val viewStub = mainActivity.findViewById(R.id.stub) as ViewStub?
                    mainActivity.viewStub = viewStub
                    if (viewStub != null) {
                        viewStub.layoutResource = R.layout.fallback_layout
                    }
                    val viewStub2 = mainActivity.viewStub
                    val viewInflate: View? = viewStub2?.inflate()
                    mainActivity.stubContainer = viewInflate?.findViewById<LinearLayout>(R.id.splash_container)
                    mainActivity.stubButton = viewInflate?.findViewById<Button>(R.id.splash_button)
                    mainActivity.stubContent = viewInflate?.findViewById<LinearLayout>(R.id.splash_right_container)
                    val button = mainActivity.stubButton
                    // Kind 1 of MainClickListener calls inboxViewModel.retry().
                    button?.setOnClickListener(MainClickListener(mainActivity, 1))
                }
            }
            1 -> {
                val viewStub3 = mainActivity.viewStub
                // The value must be a Boolean; any other type makes the cast throw.
                viewStub3?.setVisibleOrGone(value as Boolean)
            }
            2 -> {
                val linearLayout = mainActivity.stubContent
                linearLayout?.setVisibleOrGone(value as Boolean)
            }
            else -> {
                val linearLayout2 = mainActivity.stubContainer
                linearLayout2?.setVisibleOrGone(value as Boolean)
            }
        }
    }
}
