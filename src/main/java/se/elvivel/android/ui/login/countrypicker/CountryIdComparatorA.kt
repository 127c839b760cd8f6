/*
 * Orders selectable countries by their countryId, using compareValues for natural ascending order.
 */
package se.elvivel.android.ui.login.countrypicker

class CountryIdComparatorA : Comparator<SelectableCountry> {
    override fun compare(a: SelectableCountry, b: SelectableCountry): Int {
        return compareValues(a.country.countryId, b.country.countryId)
    }
}
