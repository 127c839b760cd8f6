package se.elvivel.android.ui.chatview

/**
 * Locked is a separate state from hovering over OnLockArea.
 */
internal enum class AudioRecordInteractionStatus {
    None,
    Locked,
    OnRecordArea,
    OnLockArea,
    OnCancelArea
}
