/*
 * Shows the intro screen and turns the view model's events into navigation, a back action or a
 * language picker. onCreate registers every observer first, then fills the privacy text and wires
 * the buttons, and only then calls viewModel.init(), so events posted by init or a click find
 * their observer in place. The login container and the start button both open onboarding; only the
 * start button records consent first.
 */
package se.elvivel.android.ui.intro

import android.os.Bundle
import android.text.method.LinkMovementMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import se.elvivel.android.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.hideKeyboard
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.postUnitEvent
import se.mitarix.utils.setHtmlText
import se.elvivel.android.app.SupportedLocale
import se.elvivel.android.databinding.ActivitySlidesBinding
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.onboarding.OnboardingActivity
import se.elvivel.android.util.extensions.showLanguageSelector

class SlidesActivity : BaseActivity(R.layout.activity_slides) {

    val viewModel: SlidesViewModel by viewModel()

    private val viewBinding: ActivitySlidesBinding by viewBinding(ActivitySlidesBinding::bind)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.openLoginLiveData.observe(this, EventObserver<Unit> {
            OnboardingActivity.start(this@SlidesActivity, false)
            overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.hold)
        })
        viewModel.onGoBackLiveData.observe(this, EventObserver<Unit> {
            // Calls the base class's back handling directly, bypassing any override on this
            // activity.
            super@SlidesActivity.onBackPressed()
        })
        // Picking a locale logs the language named in its own language, then applies it through
        // localeUtils.
        viewModel.supportedLocales.observe(this, EventObserver<List<SupportedLocale>> { supportedLocales ->
            showLanguageSelector(
                supportedLocales,
                onLocaleSelected = { selectedLocale ->
                    hideKeyboard()

                    val event = Pair("location", "intro_screen")
                    val language = Pair("language", selectedLocale.locale.getDisplayLanguage(selectedLocale.locale))
                    viewModel.statsModule.logEvent("changed_language", mapOf(event, language))

                    viewModel.localeUtils.setLocale(selectedLocale.locale)
                }
            )
        })

        // The privacy string is a format pattern whose placeholder gets the app name, and the
        // result is parsed as HTML.
        viewBinding.loginPrivacy.setHtmlText(getString(R.string.intro_slide_privacy).format(getString(R.string.app_name)))
        // Without LinkMovementMethod the links in that HTML text would not respond to taps.
        viewBinding.loginPrivacy.movementMethod = LinkMovementMethod.getInstance()

        viewBinding.languageButton.setOnClickListener(SlidesClickListener(this, 0))
        viewBinding.loginContainer.setOnClickListener { viewModel.openLoginLiveData.postUnitEvent() }
        viewBinding.startButton.setOnClickListener {
            // agreedOnToS only launches a coroutine, so the next line posts navigation without
            // waiting for consent to be saved.
            viewModel.agreedOnToS()
            viewModel.openLoginLiveData.postUnitEvent()
        }
        viewModel.init()
    }
}
