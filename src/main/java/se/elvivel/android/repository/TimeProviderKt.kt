/*
 * A single top-level coroutine Mutex, created unlocked and visible to any caller.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.sync.Mutex

val mutex = Mutex()
