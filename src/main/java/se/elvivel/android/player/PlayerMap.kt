package se.elvivel.android.player

/**
 * Playback status of each audio message, keyed by message id, as MessageAudioPlayer publishes it.
 */
typealias PlayerMap = Map<Long, SoundForwardPlayer.AudioStatus>
