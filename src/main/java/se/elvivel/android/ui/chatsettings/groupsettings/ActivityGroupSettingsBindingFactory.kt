/*
 * Builds ActivityGroupSettingsBinding for an activity by finding each child view of its root by
 * resource id and passing them to the binding constructor in positional order. Every lookup goes
 * through one local helper that throws a NullPointerException naming the missing resource, so a
 * layout that lacks any expected view never yields a binding. One extra button is looked up only
 * to check that it exists. The root is then checked to be a RelativeLayout before the binding is
 * returned.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.viewbinding.ViewBindings
import by.kirich1409.viewbindingdelegate.internal.findRootView
import com.google.android.material.button.MaterialButton
import se.elvivel.android.databinding.ActivityGroupSettingsBinding
import se.elvivel.android.ui.common.CleanToolbar
import se.elvivel.android.ui.common.image.SupertextAvatarView
import se.elvivel.android.ui.common.preference.PreferenceDialog
import se.elvivel.android.ui.common.preference.PreferenceDialogChoice
import se.elvivel.android.ui.common.preference.PreferenceInfo
import se.elvivel.android.ui.common.preference.PreferenceLink
import se.elvivel.android.ui.common.preference.PreferenceSubLink
import se.elvivel.android.ui.common.preference.PreferenceToggle
import se.elvivel.android.util.views.HtmlTextView

/**
 * Because it is a function type, an instance can be passed anywhere a (ComponentActivity) ->
 * ActivityGroupSettingsBinding factory is expected.
 */
class ActivityGroupSettingsBindingFactory : (ComponentActivity) -> ActivityGroupSettingsBinding {

    override fun invoke(activity: ComponentActivity): ActivityGroupSettingsBinding {
        // All lookups below search beneath this root view, so the activity's content must already
        // be set when this runs.
        val view = findRootView(activity)

        // findChildViewById searches the root's descendants. A null result becomes an exception
        // whose message comes from getResourceName, which turns the id into its readable resource
        // name.
        fun <T : View> requireView(id: Int): T = ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(id)}")

        // Arguments are positional and must stay in the constructor's parameter order. They are
        // evaluated left to right, so the first missing view in this list is the one reported.
        val binding = ActivityGroupSettingsBinding(
                requireView<PreferenceLink>(2131361894),
                requireView<PreferenceLink>(2131361895),
                requireView<PreferenceToggle>(2131361907),
                requireView<LinearLayout>(2131362254),
                requireView<PreferenceSubLink>(2131362317),
                requireView<LinearLayout>(2131362318),
                requireView<PreferenceInfo>(2131362409),
                requireView<LinearLayout>(2131362410),
                requireView<TextView>(2131362484),
                requireView<SupertextAvatarView>(2131362489),
                requireView<TextView>(2131362490),
                requireView<AppCompatTextView>(2131362493),
                requireView<FrameLayout>(2131362528),
                requireView<LinearLayout>(2131362529),
                requireView<ConstraintLayout>(2131362530),
                requireView<AppCompatImageView>(2131362531),
                requireView<HtmlTextView>(2131362532),
                requireView<TextView>(2131362533).also {
                    // This button must exist but is not kept in the binding
                    requireView<MaterialButton>(2131362697)
                },
                requireView<FragmentContainerView>(2131362729),
                requireView<PreferenceDialogChoice>(2131362845),
                requireView<LinearLayout>(2131362846),
                requireView<LinearLayout>(2131362867),
                requireView<PreferenceDialog>(2131362869),
                requireView<PreferenceDialog>(2131362880),
                requireView<PreferenceToggle>(2131362955),
                requireView<PreferenceLink>(2131362956),
                requireView<LinearLayout>(2131362957),
                requireView<PreferenceSubLink>(2131363015),
                requireView<LinearLayout>(2131363016),
                requireView<PreferenceToggle>(2131363045),
                requireView<View>(2131363162),
                requireView<View>(2131363163),
                requireView<PreferenceToggle>(2131363194),
                requireView<PreferenceLink>(2131363203),
                requireView<CleanToolbar>(2131363402),
                requireView<AppCompatImageView>(2131363478),
                requireView<TextView>(2131363479),
                requireView<AppCompatTextView>(2131363546)
        )
        // The root of the layout is a RelativeLayout
        view as RelativeLayout
        // Reaching this return means every lookup succeeded and the root cast above passed; a root
        // of any other type throws ClassCastException instead.
        return binding
    }
}
