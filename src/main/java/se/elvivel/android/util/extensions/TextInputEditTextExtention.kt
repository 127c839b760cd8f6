package se.elvivel.android.util.extensions

fun String.padWithLeadingZero(): String {
    val number = this.toIntOrNull()
    return when {
        // Special case: any zero value becomes "0"
        number == 0 -> "0"
        // Valid number less than 10: pad with zero
        number != null && number < 10 -> "0$number"
        // All other cases return original
        else -> this
    }
}
