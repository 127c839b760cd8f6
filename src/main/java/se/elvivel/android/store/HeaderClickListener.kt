/*
 * Forwards a click to the header's listener, if any, with one of three fixed ids chosen by the
 * constructor's type.
 */
package se.elvivel.android.store

import android.view.View

class HeaderClickListener(
    private val header: StickerStoreHomeHeader,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            0 -> header.listener?.onHeaderClick(1206)

            1 -> header.listener?.onHeaderClick(195)

            else -> header.listener?.onHeaderClick(500)
        }
    }
}
