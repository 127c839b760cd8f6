package se.elvivel.android.repository

import kotlinx.coroutines.flow.MutableSharedFlow

class PinSMSModule {

	/**
	 * One extra buffer slot lets tryEmit succeed without suspending. Nothing is replayed to late
	 * collectors.
	 */
	val events = MutableSharedFlow<PinSMSModuleEvent>(extraBufferCapacity = 1)
}
