/*
 * Serves as the base for the onboarding screens: it makes the subclass's toolbar the action bar,
 * inflates a shared onboarding menu and sends menu choices through a view model that all these
 * fragments share. Menu taps never act directly. They put values on the view model's openUrlEvent
 * or supportedLocales, and the observers added in onViewCreated react by opening a browser intent
 * or the language selector. Subclasses supply the toolbar through getToolbar and must call
 * super.onViewCreated, or neither the action bar nor these observers get set up.
 */
package se.elvivel.android.ui.onboarding

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.mitarix.utils.hideKeyboardFromFragment
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.app.LocaleUtils
import se.elvivel.android.ui.common.BaseFragment
import se.elvivel.android.util.extensions.showLanguageSelector

abstract class BaseOnboardingFragment(@LayoutRes layoutRes: Int) : BaseFragment(layoutRes) {

    /**
     * Obtained through sharedViewModel, so it is scoped to the host activity and every onboarding
     * fragment in it sees the same instance and events.
     */
    val viewModel: OnboardingViewModel by sharedViewModel()

    /**
     * Called from onViewCreated, so the returned toolbar must already be part of the inflated
     * view.
     */
    abstract fun getToolbar(): Toolbar

    /**
     * This is final so no subclass can drop setHasOptionsMenu(true); without that call
     * onCreateOptionsMenu is never invoked and the menu stays empty.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    final override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.onboarding_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Returns true for the four handled items; any other id goes to the superclass.
     */
    final override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.action_onboarding_network_setup_help -> {
            // Posts a string resource id, not the URL itself; the openUrlEvent observer
            // below resolves it with getString and opens it.
            viewModel.openUrlEvent.value = Event(R.string.login_network_setup_help_url)
            true
        }
        R.id.action_onboarding_privacy_policy -> {
            viewModel.openUrlEvent.value = Event(R.string.login_privacy_statement_url)
            true
        }
        R.id.action_onboarding_reset_phone -> {
            viewModel.resetPhoneLogin()
            true
        }
        R.id.action_onboarding_language -> {
            // The supported locales travel through supportedLocales; its observer below opens the
            // language selector with them.
            viewModel.supportedLocales.postEvent(LocaleUtils.getSupportedLocales())
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).setSupportActionBar(getToolbar())
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(false)
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // recreated view does not stack a second one.
        viewModel.supportedLocales.observe(viewLifecycleOwner, EventObserver { languages ->
            requireActivity().showLanguageSelector(languages) {
                hideKeyboardFromFragment()
                // The language is logged in its own locale, so selecting German records "Deutsch".
                viewModel.statsModule.logEvent("changed_language", mapOf("location" to "login", "language" to it.locale.getDisplayLanguage(it.locale)))
                viewModel.localeUtils.setLocale(it.locale)
            }
        })

        viewModel.openUrlEvent.observe(viewLifecycleOwner, EventObserver { resId ->
            val uri = Uri.parse(getString(resId))
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        })
    }
}
