/*
 * Stands in as a ContentProvider for two authorities, the documents authority and the media store,
 * with both served from one static row table. add writes the bytes to a cache file, records a row
 * under base/id and registers the provider on first use. query then answers either one row or a
 * whole collection, and openFile opens a row's file read-only. clear must be called between tests
 * so that rows and registration start over with the new app.
 */
package se.elvivel.android.attach

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import org.robolectric.Robolectric
import se.elvivel.android.AppJourney

/**
 * The device's own files as the app reaches them: a documents app ("test.documents") and the media
 * store ("media"), each answering a query's columns for its rows and opening their bytes. The host
 * has neither.
 */
class DeviceFiles : ContentProvider() {
    /**
     * modified defaults to id, so a higher id counts as newer: ids 11, 12 and 13 come back from a
     * collection query as 13, 12, 11.
     */
    class Row(val id: Long, val name: String, val mime: String, val file: File, val size: Long, val bucket: Long = 1, val modified: Long = id)

    /**
     * Returning true marks the provider as ready to serve queries.
     */
    override fun onCreate() = true

    /**
     * Rows are keyed by the full uri string, so only an exact uri matches.
     */
    private fun row(uri: Uri): Row? = rows[uri.toString()]

    /**
     * An exact item uri yields that one row. Otherwise every row whose key starts with the uri
     * plus "/" is returned, newest first; the trailing slash keeps a collection from matching a
     * longer sibling path.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor {
        val matching = if (row(uri) != null) listOf(row(uri)!!)
        else rows.filterKeys { it.startsWith("$uri/") }.values.sortedByDescending { it.modified }
        // With no projection, the four columns that document pickers commonly read are used.
        val columns = projection ?: arrayOf("_id", "_display_name", "_size", "mime_type")
        // Each requested column is filled from the row. bucket_display_name is "Camera" on every
        // row, duration is 0, and columns it does not know come back as null.
        return MatrixCursor(columns).apply {
            matching.forEach { r ->
                addRow(columns.map { c ->
                    when (c) {
                        "_id" -> r.id
                        "_display_name", "title" -> r.name
                        "_size" -> r.size
                        "mime_type" -> r.mime
                        "bucket_id" -> r.bucket
                        "bucket_display_name" -> "Camera"
                        "date_modified", "date_added" -> r.modified
                        "duration" -> 0
                        "_data" -> r.file.path
                        else -> null
                    }
                })
            }
        }
    }

    /**
     * An unknown uri gives a null type.
     */
    override fun getType(uri: Uri): String? = row(uri)?.mime

    /**
     * Opened read-only whatever mode is asked for; an unknown uri throws at the !!.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(row(uri)!!.file, ParcelFileDescriptor.MODE_READ_ONLY)

    /**
     * Writes are ignored: insert gives no uri, and delete and update report zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        /**
         * Shared by every provider instance, so both authorities see the same rows.
         */
        private val rows = LinkedHashMap<String, Row>()
        private var registered = false

        /** Puts a file on the device under [base] (a collection uri); gives its content uri. */
        fun add(base: Uri, id: Long, name: String, mime: String, data: ByteArray, size: Long = data.size.toLong()): Uri {
            // Registration is lazy, both authorities at once, on the first add after a clear.
            if (!registered) {
                Robolectric.setupContentProvider(DeviceFiles::class.java, "test.documents")
                Robolectric.setupContentProvider(DeviceFiles::class.java, "media")
                registered = true
            }
            // The file name carries both id and name, so two entries with the same name do not
            // overwrite each other's bytes.
            val file = File(AppJourney.app.cacheDir, "device-$id-$name").apply { writeBytes(data) }
            // The content uri is the collection uri with the id appended; adding the same id again
            // replaces the row.
            val uri = Uri.withAppendedPath(base, id.toString())
            rows[uri.toString()] = Row(id, name, mime, file, size)
            return uri
        }

        /**
         * Collection uri for the documents authority, used as the base for picked documents.
         */
        val documents: Uri = Uri.parse("content://test.documents/document")

        /** Forgets the device's files (each test has a new app). */
        fun clear() { rows.clear(); registered = false }
    }
}
