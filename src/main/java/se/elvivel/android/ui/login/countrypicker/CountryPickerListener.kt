/*
 * Receives the picked country plus the intent the picker was opened with.
 */
package se.elvivel.android.ui.login.countrypicker

interface CountryPickerListener {
    fun onCountrySelected(useCase: OnCountrySelectedIntent, country: SelectableCountry)
}
