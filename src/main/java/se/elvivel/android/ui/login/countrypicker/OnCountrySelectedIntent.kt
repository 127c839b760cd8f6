/*
 * Context carried through the picker: signup and locked flags and the raw phone input.
 */
package se.elvivel.android.ui.login.countrypicker

class OnCountrySelectedIntent(val isSignup: Boolean = false, val isLocked: Boolean = false, val rawPhoneNumberInput: String = "")
