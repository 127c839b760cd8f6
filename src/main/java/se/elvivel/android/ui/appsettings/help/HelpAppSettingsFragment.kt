/*
 * Shows the help settings screen and turns taps on its four rows into navigation. A tap only calls
 * the view model, which posts a one-shot event. The observers registered in onViewCreated react to
 * those events by opening app info, the FAQ, the privacy policy in a browser, or the support
 * screen.
 */
package se.elvivel.android.ui.appsettings.help

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Locale
import se.mitarix.utils.livedata.EventObserver
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentAppsettingsHelpBinding
import se.elvivel.android.ui.ActivityRouter
import se.elvivel.android.ui.appsettings.BaseAppSettingFragment
import se.elvivel.android.ui.appsettings.appinfo.AppInfoActivity
import se.elvivel.android.ui.zendesk.ContactSupportActivity

class HelpAppSettingsFragment : BaseAppSettingFragment(R.layout.fragment_appsettings_help) {
    /**
     * Koin resolves this view model in this fragment's ViewModel store, so the same instance and
     * its pending events outlive a configuration change.
     */
    private val viewModel: HelpAppSettingsViewModel by viewModel()
    private val viewBinding: FragmentAppsettingsHelpBinding by viewBinding(FragmentAppsettingsHelpBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(viewBinding.toolbar.toolbarView)

        viewBinding.faq.setOnClickListener {
            viewModel.onFaq()
        }
        viewBinding.contactSupport.setOnClickListener {
            viewModel.onContactSupport()
        }
        viewBinding.privacyPolicy.setOnClickListener {
            viewModel.onPrivacyPolicy()
        }
        viewBinding.appInfo.setOnClickListener {
            viewModel.onAppInfo()
        }

        // Observers are tied to viewLifecycleOwner, so they are dropped when the view is destroyed
        // and a recreated view does not stack duplicate handlers.
        viewModel.appInfoEvent.observe(viewLifecycleOwner, EventObserver {
            val activity = requireActivity()
            activity.startActivity(Intent(activity, AppInfoActivity::class.java))
        })

        // faqEvent is posted only by onFaq, so this handler always opens the FAQ.
        viewModel.faqEvent.observe(viewLifecycleOwner, EventObserver { ActivityRouter.openFaq(activity = requireActivity()) })

        // For a default locale of Swedish in Sweden the first format argument is "sv_SE". The
        // app's versionName and an SDK level such as "34" fill the next two, in that order.
        viewModel.privacyPolicyEvent.observe(viewLifecycleOwner, EventObserver {
            val activity = requireActivity()
            // The link is filled in with the locale, the app version and the SDK level.
            val url = activity.getString(R.string.privacy_policy_link).format(Locale.getDefault().toString(), activity.packageManager.getPackageInfo(activity.packageName, 0).versionName, Build.VERSION.SDK_INT.toString())
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            activity.startActivity(browserIntent)
        })

        viewModel.contactSupportEvent.observe(viewLifecycleOwner, EventObserver {
            // The support screen gets the host activity and the fixed source string
            // "app-settings".
            ContactSupportActivity.start(activity = requireActivity(), source = "app-settings")
        })
    }

    companion object {
        fun newInstance() = HelpAppSettingsFragment()
    }
}
