/*
 * States of an audio recording gesture: none, locked, or over a given area.
 */
package se.elvivel.android.ui.chatview

enum class AudioRecordInteractionStatus {
    None,
    Locked,
    OnRecordArea,
    OnLockArea,
    OnCancelArea
}
