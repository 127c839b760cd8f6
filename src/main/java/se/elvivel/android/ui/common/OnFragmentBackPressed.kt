/*
 * Declares a marker interface with no members.
 */
package se.elvivel.android.ui.common

interface OnFragmentBackPressed
