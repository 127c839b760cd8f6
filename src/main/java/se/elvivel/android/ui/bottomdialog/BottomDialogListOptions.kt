/*
 * Serializable dialog arguments: an optional title, which is hidden when null, and the rows to
 * list.
 */
package se.elvivel.android.ui.bottomdialog

import java.io.Serializable

class BottomDialogListOptions(
    val title: String? = null,
    val listOptions: List<BottomDialogItem>
) : Serializable
