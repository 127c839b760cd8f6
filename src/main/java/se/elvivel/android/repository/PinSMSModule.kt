package se.elvivel.android.repository

import kotlinx.coroutines.flow.MutableSharedFlow

class PinSMSModule {

	/**
	 * One extra buffer slot lets tryEmit succeed without suspending. Nothing is replayed to late
	 * collectors.
	 */
	val events = MutableSharedFlow<String>(extraBufferCapacity = 1)

	/**
	 * How long the PIN screen waits before it offers to send the SMS again.
	 */
	val resendDelayMillis = 30_000L
}
