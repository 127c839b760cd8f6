package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

class UploadStoryProgressModule {

    val progressFlow =  MutableStateFlow<Int>(value = 100)

    /**
     * replay = 1 lets a late collector still receive the latest error.
     */
    val errorFlow = MutableSharedFlow<String>(replay = 1)

    /** The upload errors, blank ones (the reset value) left out. */
    fun subscribeToError(): Flow<String> = ErrorFilterFlow(errorFlow)
}
