/*
 * Chooses which attachment buttons are offered. Camera, gallery, doodle and stickers default to
 * enabled; every other flag must be passed.
 */
package se.elvivel.android.ui.chatview

data class AttachmentButtonsConfig(
    val cameraEnabled: Boolean = true,
    val gallerySelectEnabled: Boolean = true,
    val audioEnabled: Boolean,
    val doodleEnabled: Boolean = true,
    val yoEnabled: Boolean,
    val stickersEnabled: Boolean = true,
    val filesEnabled: Boolean,
    val morseEnabled: Boolean,
    val locationEnabled: Boolean,
    val mvpPollEnabled: Boolean,
)
