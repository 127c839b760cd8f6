/*
 * Shows the user's two-digit position in the group and a country-dependent phone code on a layout
 * of its own. setUpView fills the digits at once, then a coroutine reads the app configuration and
 * fills in the text, and onDestroy cancels that coroutine.
 */
package se.elvivel.android.ui.qr

import android.view.View
import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import se.elvivel.android.R
import se.elvivel.android.repository.AppConfigSyncRepository

class DialogAddedToTheGroupWithNumber : DialogAddedToTheGroup() {

    val appConfigSyncRepository by inject<AppConfigSyncRepository>()

    private var configJob: Job? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_added_to_the_group_with_number
    }

    override fun setUpView(customView: View) {
        // Requires arguments; a missing key reads as 0 and shows "00".
        val userNumberInGroup = arguments!!.getInt("user_number_in_group_key")

        val firstNumberView: TextView = customView.findViewById(R.id.first_number_text_view)
        val secondNumberView: TextView = customView.findViewById(R.id.second_number_text_view)
        val getTempNumberView: TextView = customView.findViewById(R.id.max_group_number_text_view)

        // So that we display "04" or "23" and not just "4" or "3"
        if (userNumberInGroup < 10) {
            firstNumberView.text = "0"
            secondNumberView.text = userNumberInGroup.toString()
        } else {
            firstNumberView.text = userNumberInGroup.toString().take(1)
            secondNumberView.text = userNumberInGroup.toString().takeLast(1)
        }

        configJob = GlobalScope.launch(Dispatchers.Main) {

            val userCountryCode = appConfigSyncRepository.getDefaultUserCountry().countryIsoCode
            // A code of zero or below becomes 50, while an unknown country leaves countryCode
            // null.
            val countryCode = appConfigSyncRepository.getAppConfiguration().countriesSettings.getCountrySetting(userCountryCode)?.phoneCountryCode?.let { if (it > 0) it else 50 }

            // The lookups may end after the fragment has left, and getResources needs it attached.
            if (!isAdded) return@launch
            val getText = getResources().getString(R.string.getting_temp_number, countryCode)
            getTempNumberView.text = getText
        }
    }

    override fun onDestroy() {
        configJob?.cancel()
        super.onDestroy()
    }

}
