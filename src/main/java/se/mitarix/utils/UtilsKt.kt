package se.mitarix.utils

import java.security.MessageDigest

fun String.keepDigitsAndDots(): String {
    // Example: "1,234.5 kr" becomes "1234.5".
    return replace("[^\\d.]".toRegex(), "")
}

fun String.md5(): String {
    // Hashes the UTF-8 bytes; the result is always 32 lowercase hex characters.
    return MessageDigest.getInstance("MD5").digest(this.toByteArray())
        .joinToString("") { "%02x".format(it) }.lowercase().trim()
}

/**
 * A path segment without surrounding whitespace or slashes: " /123/ " gives "123".
 */
fun cleanPath(path: String): String = path.trim().trim('/')
