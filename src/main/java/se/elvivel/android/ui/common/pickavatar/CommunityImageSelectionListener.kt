/*
 * Callback contract for a cropped community image file and the slot it is for.
 */
package se.elvivel.android.ui.common.pickavatar

import java.io.File

interface CommunityImageSelectionListener {
    fun onCommunityImageSelected(
        resultFile: File,
        sourcePick: SourcePick
    )
}
