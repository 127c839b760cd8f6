/*
 * Immutable record of one certificate: id, texts, date and file Uri.
 */
package se.elvivel.android.ui.certificate

import android.net.Uri
import org.joda.time.DateTime

data class Certificate(
    val id: String,
    val title: String,
    val description: String,
    val date: DateTime,
    val urlFile: Uri
)
