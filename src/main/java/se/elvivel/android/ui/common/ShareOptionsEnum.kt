/*
 * Lists the share choices, each with the id used as its bottom dialog item id.
 */
package se.elvivel.android.ui.common

enum class ShareOptionsEnum(val id: Int) {
    SHARE_VIA_QR(id = 0),
    SHARE_VIA_LINK(id = 1)
}
