/*
 * Null-safe blank checks, exposed to Java as static methods of MeKt.
 */
@file:JvmName("MeKt")

package se.elvivel.librarycurrentuser

fun hasText(sequence: CharSequence?): Boolean = !sequence.isNullOrBlank()

/**
 * Both functions compile to hasText(CharSequence) on MeKt, so this one is renamed.
 */
@JvmName("hasTextReceiver")
fun CharSequence?.hasText(): Boolean = hasText(this)
