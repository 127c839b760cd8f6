/*
 * Shows a searchable country list in a dialog and reports the chosen country back.
 * showCountryPicker must run first: it dismisses any instance that is already open, then stores
 * the intent and listener that a later row tap hands back. onViewCreated attaches a search watcher
 * that refills filteredCountries from selectableCountries, and it builds an adapter over that same
 * list. A tap cancels the dialog, passes the stored intent and the country to the listener, and
 * then clears the intent.
 */
package se.elvivel.android.ui.login.countrypicker

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import se.elvivel.android.R
import se.elvivel.android.databinding.CountryPickerBinding
import se.elvivel.android.domain.Country
import se.elvivel.android.ui.onboarding.OnboardingViewModel

class CountryPickerDialogFragment : DialogFragment() {

    private var isShowing: Boolean = false
    var adapter: CountryListAdapter? = null
    var selectableCountries = ArrayList<SelectableCountry>()
    var filteredCountries = ArrayList<SelectableCountry>()
    private lateinit var listener: CountryPickerListener
    private var selectedIntent: OnCountrySelectedIntent? = null
    var countries: Map<String, Country> = emptyMap()
    private val viewBinding: CountryPickerBinding by viewBinding(CountryPickerBinding::bind)

    fun showCountryPicker(fm: FragmentManager, onSelectedIntent: OnCountrySelectedIntent, listener: OnboardingViewModel) {
        if (isShowing || isVisible) {
            dismiss()
        }
        selectedIntent = onSelectedIntent
        this.listener = listener
        super.show(fm, "COUNTRY_PICKER")
        isShowing = true
    }

    override fun dismiss() {
        super.dismiss()
        isShowing = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.country_picker, null)
        // Removes the dialog's title bar; dialog!! throws if the fragment is running without a
        // dialog.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.countryPickerSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val s = editable.toString()
                filteredCountries.clear()
                // Match by country name or by dial code, ignoring any '+'
                for (country in selectableCountries) {
                    // For example, typing "+46" is stripped to "46", so dial codes 46 and 246 both
                    // match. An empty box is contained in every code, so all countries are listed.
                    if (country.country.countryId.equals(s, ignoreCase = true) ||
                        "+${country.country.phoneCountryCode}".replace("+", "").contains(s.replace("+", ""))) {
                        filteredCountries.add(country)
                    }
                }
                adapter?.notifyDataSetChanged()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // The adapter holds this same filteredCountries instance, so the search must clear and
        // refill the list rather than replace it.
        adapter = CountryListAdapter(
            filteredCountries,
            object : CountryListAdapter.CountryItemClickListener {
                override fun onCountryClicked(country: SelectableCountry) {
                    dialog?.cancel()

                    // selectedIntent!! throws if showCountryPicker did not store an intent before
                    // the tap.
                    listener.onCountrySelected(selectedIntent!!, country)

                    // Cleared so that a later tap cannot reuse the intent from a previous showing.
                    selectedIntent = null
                }
            }
        )
        viewBinding.countryPickerList.layoutManager = LinearLayoutManager(context)
        viewBinding.countryPickerList.adapter = adapter
    }

    companion object
}
