/*
 * Forwards a view click to the item's optional onClick lambda; both branches of target do the
 * same, so a null onClick makes the click do nothing.
 */
package se.elvivel.android.ui.appsettings

import android.view.View

class AppSettingItemClickListener(
    private val item: AppSettingItem,
    private val target: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (target) {
            0 -> {
                item.onClick?.invoke()
            }
            else -> {
                item.onClick?.invoke()
            }
        }
    }
}
