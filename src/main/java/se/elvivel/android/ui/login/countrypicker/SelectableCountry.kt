/*
 * Wraps a domain Country as the item type for picker lists and comparators.
 */
package se.elvivel.android.ui.login.countrypicker

import se.elvivel.android.domain.Country

class SelectableCountry(val country: Country)
