/*
 * Sorts selectable countries ascending by countryId through compareValues, giving the same
 * ordering as CountryIdComparatorA.
 */
package se.elvivel.android.ui.login.countrypicker

class CountryIdComparatorB : Comparator<SelectableCountry> {
    override fun compare(a: SelectableCountry, b: SelectableCountry): Int {
        return compareValues(a.country.countryId, b.country.countryId)
    }
}
