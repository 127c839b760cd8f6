/*
 * Callback contract for a cropped avatar file, its uploaded image and the new avatar id.
 */
package se.elvivel.android.ui.common.pickavatar

import java.io.File

import se.elvivel.android.domain.Image

interface AvatarSelectionListener {
    fun onAvatarSelected(
        resultFile: File,
        avatar: Image,
        newAvatarId: Long,
    )
}
