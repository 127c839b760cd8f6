/*
 * Wraps an AppSP preferences object and defines no behaviour of its own.
 */
package se.elvivel.android.app

import se.mitarix.utils.AppSP

class ToSCompliance(val appPreferences: AppSP) {

    companion object {
    }
}
