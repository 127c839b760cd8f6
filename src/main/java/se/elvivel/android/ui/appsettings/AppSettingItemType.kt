/*
 * Names the three settings row kinds, each with a shared instance whose viewType (0, 1 or 2) the
 * adapter uses to choose a layout.
 */
package se.elvivel.android.ui.appsettings

sealed class AppSettingItemType(val viewType: Int) {
    class Item(viewType: Int): AppSettingItemType(viewType) {
        companion object {
            val instance = Item(0)
        }
    }
    class Header(viewType: Int): AppSettingItemType(viewType) {
        companion object {
            val instance = Header(1)
        }
    }
    class LongTextItem(viewType: Int): AppSettingItemType(viewType) {
        companion object {
            val instance = LongTextItem(2)
        }
    }
}
