/*
 * Gives presenters a Context from whatever screen implements this.
 */
package se.elvivel.android.gallerypick.presentation

import android.content.Context

interface BaseView {
    val context : Context
}
