/*
 * On construction, opens the XML resource whose id is passed as res as a parser.
 */
package se.elvivel.android.ui.inbox

import android.content.Context
import android.content.res.XmlResourceParser

class BottomBarParser(private val context: Context, res: Int) {
    private val parser: XmlResourceParser = context.resources.getXml(res)
}
